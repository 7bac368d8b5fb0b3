/*
 * Lists music in seven category tabs, each a FragmentMusicList, and lets the user preview tracks
 * and pick one. Taps arrive as SetCheckedMusicBean events. Tapping the current item toggles play
 * and pause. Tapping another item first stops and cancels the previous one, then plays the cached
 * <id>.mp3 under Config.MUSIC_PATH or downloads it. A download writes <id>.temp on an OkHttp
 * thread, renames it on success, and posts to the handler so playback starts on the main thread.
 * checkedType, checkedPos and checkedMusic name the active item and are shared by all these paths,
 * and updateView pushes its checked, playing and downloading flags to the owning fragment. A
 * MusicCheckedEventBean returns the chosen track's id, name and length as the activity result and
 * finishes.
 */
package com.jalvezo.visualtourism.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;

import com.androidkun.xtablayout.XTabLayout;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.adapter.ViewPageAdapter;
import com.jalvezo.visualtourism.bean.MusicBean;
import com.jalvezo.visualtourism.bean.MusicCheckedEventBean;
import com.jalvezo.visualtourism.bean.SetCheckedMusicBean;
import com.jalvezo.visualtourism.fragment.FragmentMusicList;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicLibraryActivity extends BaseActivity {

    RelativeLayout backrl;
    XTabLayout tabLayout;
    ViewPager pager;

    List<Fragment> fragments = new ArrayList<>();
    List<String> titles = new ArrayList<>();

    /**
     * Tab index into fragments and titles (0..6); -1 means nothing is selected yet.
     */
    int checkedType = -1;
    /**
     * Item position inside that tab's list; -1 until the first tap.
     */
    int checkedPos = -1;
    MusicBean checkedMusic = new MusicBean();

    /**
     * Created in initPlayer, stopped, released and nulled in onDestroy; playMusic rebuilds it if
     * null.
     */
    MediaPlayer mediaPlayer;

    /**
     * The download callback runs on an OkHttp worker thread. This handler, built during
     * construction on the main thread, moves playMusic back there for the player and UI calls. A
     * download that lands after onDestroy released the player plays nothing.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isDestroyed()) {
                playMusic();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_music_library);
        initView();
    }

    private void initView() {

        backrl = findViewById(R.id.music_library_back_rl);
        backrl.setOnClickListener(view -> finish());

        tabLayout = findViewById(R.id.music_library_tab);
        pager = findViewById(R.id.music_library_viewpager);

        // A limit of 7 covers all seven tabs, so every page stays alive once created and
        // updateView can reach any of them.
        pager.setOffscreenPageLimit(7);

        // Must fill both lists before the adapter is built; list index i is tab i.
        getTitlesAndFragments();
        ViewPageAdapter adapter = new ViewPageAdapter(getSupportFragmentManager(),this,fragments,titles);

        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);

        initPlayer();
    }

    /**
     * 初始化播放器
     */
    private void initPlayer(){
        mediaPlayer = new MediaPlayer();
        // At the end of a track the item stays checked but is drawn as not playing.
        mediaPlayer.setOnCompletionListener(mediaPlayer -> {//播放结束回调
            LogF.d("VisualTourism_log","播放完毕");
            updateView(true,false,false);
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicCheck(SetCheckedMusicBean eventBusObj) {

        // Same tab and same position means the tap is on the active item.
        if (checkedType == eventBusObj.type && checkedPos == eventBusObj.position){
            //点击当前正在行中的
            if (mediaPlayer == null){
                //播放器未初始化
                return;
            }
            if (mediaPlayer.isPlaying()){
                //播放中
                mediaPlayer.pause();
                updateView(true,false,false);
            }else{
                //暂停等状态
                mediaPlayer.start();
                updateView(true,true,false);
            }
        }else{
            //点击的不是正在选中的
            //如果之前有在运行的, 则取消之前的运行状态
            if (checkedPos != -1 && checkedType != -1){//如果有上一个正在下载或播放的
                updateView(false,false,false);
                //先停止播放
                stopMusic();
                //取消正在进行中的下载
                DataManager.cancelDownloadMusic();
                //删除临时文件
                Utils.deleteSingleFile(Config.MUSIC_PATH+checkedMusic.id+".temp");
            }
            //替换checkedPos
            checkedPos = eventBusObj.position;
            checkedType = eventBusObj.type;
            checkedMusic = eventBusObj.music;
            //检查是否已缓冲
            if (isFileExist()){//已缓存, 则直接播放
                playMusic();
            }else{//没缓存, 则下载
                // Draws the item as checked and downloading until the handler starts playback.
                updateView(true,false,true);
                download(eventBusObj.music);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicUsed(MusicCheckedEventBean eventBusObj) {
        LogF.d("VisualTourism_log","MusicLibraryActivity length = "+eventBusObj.lenght);
        // Stops preview playback before returning the choice; the extras carry mId, mName and
        // mLength to the caller.
        stopMusic();
        Intent intent = new Intent();
        intent.putExtra("mId",eventBusObj.id);
        intent.putExtra("mName",eventBusObj.name);
        intent.putExtra("mLength",eventBusObj.lenght);

        setResult(Config.CODE_RESULT_CHECK_MUSIC,intent);
        finish();
    }

    /**
     * 更新UI
     * 清除其他item的选中状态,改变当前正在操作的item选中状态
     */
    private void updateView(boolean checked,boolean isPlaying,boolean isDownloading){
        // Looks up the fragment of the active tab and asks it to redraw the item at checkedPos.
        if (checkedType >= 0 || checkedPos >= 0) {
            ((FragmentMusicList) fragments.get(checkedType)).updateItem(checkedPos, checked, isPlaying, isDownloading);
        }
    }

    /**
     * 文件是否已缓冲
     */
    private boolean isFileExist() {
        // Cached tracks are keyed by music id: a track with id 42 is MUSIC_PATH + "42.mp3".
        String path = Config.MUSIC_PATH+checkedMusic.id+".mp3";
        File file = new File(path);
        return file.exists();
    }

    /**
     * 下载
     */
    private void download(MusicBean bean) {
        LogF.d("VisualTourism_log","下载音乐 : "+bean.name);
        String url = Utils.getUrl(bean.path);
        // Prunes the cache folder through Utils.deleteCacheFile before every new download.
        Utils.deleteCacheFile(Config.MUSIC_PATH,20);
        // Both callbacks run on an OkHttp worker thread, not the main thread.
        DataManager.downloadMusic(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogF.d("VisualTourism_log","download music fail = "+e.getMessage());
                call.cancel();
                // A failed request leaves no partial .temp file behind.
                Utils.deleteSingleFile(Config.MUSIC_PATH+bean.id+".temp");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                BufferedInputStream bis = null;//输入缓冲流
                RandomAccessFile rw = null;//생성할 파일에 random access
                // The body is copied in 2048-byte chunks.
                byte[] buffer = new byte[2048];//판독할 버퍼

                try {
                    is = response.body().byteStream();
                    // An error answer (404, 500, ...) is no track: it goes the failure way below.
                    if (!response.isSuccessful()) {
                        throw new IOException("music download answered " + response.code());
                    }
                    bis = new BufferedInputStream(is);

                    // getFile creates MUSIC_PATH first if it does not exist yet.
                    File tempFile = getFile(bean.id+".temp");
                    //없으면 새로 생성
                    if (!tempFile.exists()){
                        tempFile.createNewFile();
                    }
                    // Mode "rwd" writes each chunk's content through to storage; seek(0) starts
                    // writing at the start of the file.
                    rw = new RandomAccessFile(tempFile,"rwd");
                    rw.seek(0);

                    int readcount = 0;
                    while (true) {
                        readcount = bis.read(buffer);//버퍼로 데이터 읽어옴
                        if (readcount == -1)
                            break;
                        rw.write(buffer,0,readcount);//파일에 buffer 데이터 씀
                    }
                    LogF.d("VisualTourism_log","download music complete");
                    //임시파일 이름변경
                    renameFile(tempFile,bean.id);
                    // Hands playback to the main-thread handler, which plays the current
                    // checkedMusic.
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    call.cancel();
                    Utils.deleteSingleFile(Config.MUSIC_PATH+bean.id+".temp");
                } finally {
                    // The streams are closed whether the copy succeeded or failed.
                    try {
                        if (is != null)
                            is.close();
                        if (bis != null)
                            bis.close();
                        if (rw != null)
                            rw.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 임시파일 이름 변경
     */
    private void renameFile(File file,String name){
        // Only an existing temp file is moved, and it replaces the name <id>.mp3.
        if (file.exists()){
            String path = Config.MUSIC_PATH+name+".mp3";
            File dest = new File(path);
            file.renameTo(dest);
        }
    }

    /**
     * 获取File
     */
    private File getFile(String fileName) {
        File file = new File(Config.MUSIC_PATH);
        if (!file.exists()){
            file.mkdirs();
        }
        return new File(Config.MUSIC_PATH, fileName);
    }

    /**
     * 播放音乐
     */
    private void playMusic() {
        if (mediaPlayer == null){
            initPlayer();
        }
        try {
            // reset() puts the player back in the idle state, the only state in which
            // setDataSource is allowed, whatever the previous track left it in.
            mediaPlayer.reset();
            //设置音频文件
            mediaPlayer.setDataSource(Config.MUSIC_PATH+checkedMusic.id+".mp3");
            //准备阶段(播放器进入准备状态)
            mediaPlayer.prepare();
            //开始播放音频
            mediaPlayer.start();
            updateView(true,true,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止当前播放的音乐
     */
    private void stopMusic(){
        // Called only while the player exists, during a switch or a final choice.
        mediaPlayer.stop();
    }

    private void getTitlesAndFragments(){
        //添加选项卡名字
        titles.add("热门");
        titles.add("欢快");
        titles.add("舒缓");
        titles.add("动感");
        titles.add("节奏");
        titles.add("浪漫");
        titles.add("异域");

        // The argument is the tab type that comes back as eventBusObj.type in tap events.
        fragments.add(FragmentMusicList.newInstance(0));
        fragments.add(FragmentMusicList.newInstance(1));
        fragments.add(FragmentMusicList.newInstance(2));
        fragments.add(FragmentMusicList.newInstance(3));
        fragments.add(FragmentMusicList.newInstance(4));
        fragments.add(FragmentMusicList.newInstance(5));
        fragments.add(FragmentMusicList.newInstance(6));
    }

    /**
     * Set when onPause paused a playing track, so onResume plays on only that one (an idle or
     * user-paused player is left as it is).
     */
    boolean pausedOnLeave = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayer != null && pausedOnLeave){
            pausedOnLeave = false;
            // Continues from the point where onPause stopped.
            mediaPlayer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a track that is actually playing is paused and flagged; a player the user paused
        // stays paused on return.
        if (mediaPlayer != null && mediaPlayer.isPlaying()){
            mediaPlayer.pause();
            pausedOnLeave = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void teenagerTimeUp(Boolean timeUp) {
        //青少年模式 => 时间到
        if (isFront){
            showTeenagerPassDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first keeps tap events away from a player that is about to be released;
        // the handler's isDestroyed check covers downloads that finish later.
        EventBus.getDefault().unregister(this);
        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
