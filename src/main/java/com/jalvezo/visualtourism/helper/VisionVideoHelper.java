/*
 * Keeps a pool of three shared video players and creates each one the first time its slot is used.
 * Any index is reduced modulo the pool size, so indices 0 and 3 both get slot 0 and share that
 * player and its loaded path.
 */
package com.jalvezo.visualtourism.helper;

import com.jalvezo.visualtourism.MyApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VisionVideoHelper {
    private static String TAG = "VisionVideoHelper";
    private static List<VisionVideoPlayer> playerList =  new ArrayList<VisionVideoPlayer>(Arrays.asList(null, null, null));
    private static int playerCount = 3;

    /**
     * 返回播放器
     */
    public static VisionVideoPlayer prepareAsync(int index,String path){
        index=index%playerCount;
        if(playerList.get(index) == null){
            initPlayer(index);
        }
        VisionVideoPlayer player = playerList.get(index);
        try {
            // An IOException from setting the data source is only printed; the player is still
            // returned, unprepared.
            player.prepareAsync(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return player;
    }

    private static void initPlayer(int index) {
        String cachePath = MyApplication.context.getExternalCacheDir().getAbsolutePath() + "/video";
        VisionVideoPlayer player = new VisionVideoPlayer(true);
        playerList.set(index, player);
    }

    public static VisionVideoPlayer getPlayer(int index){
        index=index%playerCount;
        return playerList.get(index);
    }
}
