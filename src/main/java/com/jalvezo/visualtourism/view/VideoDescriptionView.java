/*
 * Shows a video's author and title, an optional location row and at most one of three ad widgets,
 * and turns taps on them into screen launches or link opens. setVideoItemBean is the entry point.
 * It fills the location and title text, then showAdElement chooses the ad widget and points every
 * ad widget at goAdActivity. goAdActivity picks how to open the ad from its linkType and the text
 * of its link. The context saved by the constructor is used for every activity start and Glide
 * load. Only the attribute constructor inflates the layout, so the other constructor leaves every
 * view field null.
 */
package com.jalvezo.visualtourism.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.HotActivity;
import com.jalvezo.visualtourism.activity.LandmarkActivity;
import com.jalvezo.visualtourism.activity.LandmarkCityActivity;
import com.jalvezo.visualtourism.bean.AdBean;
import com.jalvezo.visualtourism.bean.VideoItemBean;
import com.jalvezo.visualtourism.utils.Utils;
import com.jalvezo.visualtourism.utils.ZhugeHelper;

public class VideoDescriptionView extends LinearLayout {

    public TextView tv_title;
    public TextView tv_location;
    public LinearLayout main_video_location_ll;
    public Button bt_showAd;
    public RelativeLayout rl_ad_card;
    public LinearLayout bottom_ad_ll;

    public LinearLayout ll_ad_shop;
    public TextView tv_ad_desc;
    public TextView tv_ad_title;
    public TextView tv_ad_shop;
    public ImageView iv_ad_image;


    /**
     * Kept for starting activities and for Glide loads; it is the context passed to the
     * constructor.
     */
    Context context;


    public VideoDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Inflating with this view as root attaches the layout's children directly, which is what
        // lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_video_description, this);

        main_video_location_ll = findViewById(R.id.main_video_location_ll);
        tv_title = findViewById(R.id.tv_title);
        tv_location = findViewById(R.id.tv_location);
        bt_showAd = findViewById(R.id.bt_showAd);
        rl_ad_card = findViewById(R.id.rl_ad_card);
        ll_ad_shop = findViewById(R.id.ll_ad_shop);
        tv_ad_desc = findViewById(R.id.tv_ad_desc);
        tv_ad_title = findViewById(R.id.tv_ad_title);
        tv_ad_shop = findViewById(R.id.tv_ad_shop);
        iv_ad_image = findViewById(R.id.iv_ad_image);
        bottom_ad_ll= findViewById(R.id.bottom_ad_ll);
    }

    public void hideLocation(){
        main_video_location_ll.setVisibility(GONE);
    }
    public void hideAd() {bottom_ad_ll.setVisibility(GONE);}

    public void setVideoItemBean(VideoItemBean videoItemBean) {

        // The row is hidden only when there is no poi and city is the empty string; a poi alone is
        // enough to show it.
        if (videoItemBean.poi == null && videoItemBean.city.isEmpty()) {
            main_video_location_ll.setVisibility(GONE);
        } else {
            main_video_location_ll.setVisibility(VISIBLE);
            String poi;
            String location;
            // City "Xi'an" with a poi named "Bell Tower" gives "Xi'an-Bell Tower". With no poi it
            // gives "Xi'an". With a null city and that poi it gives "-Bell Tower".
            location = videoItemBean.city == null ? "" : videoItemBean.city;
            poi = videoItemBean.poi == null ? "" : "-" + videoItemBean.poi.name;

            tv_location.setText(location + poi);
        }

        // The author line and the title are joined by CRLF, so the title shows on a second line
        // after "@" and the full name.
        tv_title.setText("@" + videoItemBean.user.getFullName() + "\r\n" + videoItemBean.title);

        showAdElement(videoItemBean);


        // Each bind replaces this listener, so a tap always uses the bean bound last. A non-empty
        // poiId opens the landmark screen with an "id" extra. Otherwise the city screen opens with
        // a "city" extra.
        main_video_location_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!videoItemBean.poiId.isEmpty()){
                    Intent intent = new Intent(context, LandmarkActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", videoItemBean.poiId);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }else {
                    Intent intent = new Intent(context, LandmarkCityActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("city", videoItemBean.city);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }

            }
        });

    }

    /**
     * All three ad widgets are hidden first so a rebound view keeps nothing from the previous ad.
     * Then at most one is shown, by the first resource's extendType: "1" shows the card, "2" the
     * shop row and "3" the button. Any other value leaves all three hidden. The image and texts
     * are still filled either way.
     */
    private void showAdElement(VideoItemBean videoItemBean) {
        bt_showAd.setVisibility(View.GONE);
        rl_ad_card.setVisibility(View.GONE);
        ll_ad_shop.setVisibility(View.GONE);

        if (videoItemBean.ad != null) {
            if (videoItemBean.ad.resources.size() > 0) {
                if (videoItemBean.ad.resources.get(0).extendType.equals("1")) {
                    rl_ad_card.setVisibility(View.VISIBLE);
                }
                if (videoItemBean.ad.resources.get(0).extendType.equals("2")) {
                    ll_ad_shop.setVisibility(View.VISIBLE);
                }
                if (videoItemBean.ad.resources.get(0).extendType.equals("3")) {
                    bt_showAd.setVisibility(View.VISIBLE);
                }
                // Utils.getUrl builds the URL from the avatar value. If the load fails, a solid
                // color from Utils.getRandColor is shown instead.
                Glide.with(context).load(Utils.getUrl(videoItemBean.ad.resources.get(0).getExtend().avatar))
                        .error(new ColorDrawable(Color.parseColor(Utils.getRandColor())))
                        .into(iv_ad_image);
                tv_ad_desc.setText(videoItemBean.ad.resources.get(0).getExtend().desc);
                tv_ad_title.setText(videoItemBean.ad.resources.get(0).getExtend().title);
                // The shop label reuses the extend's title, the same text as tv_ad_title.
                tv_ad_shop.setText(videoItemBean.ad.resources.get(0).getExtend().title);
            }
            // Runs for every non-null ad, even one with no resources.
            ZhugeHelper.getInstance().showAd(videoItemBean.ad.id, videoItemBean.ad.name);
        }



        // The listeners are set even when ad is null. The widgets are GONE in that case, so they
        // get no taps and goAdActivity never runs without an ad.
        bt_showAd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                goAdActivity(videoItemBean);
            }
        });
        ll_ad_shop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                goAdActivity(videoItemBean);
            }
        });
        rl_ad_card.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                goAdActivity(videoItemBean);
            }
        });
    }

    /**
     * ZhugeHelper.clickAd is called before any navigation, so every tap is reported, including
     * taps on linkTypes that open nothing. A link is opened only for NORMAL or PRODUCT with a
     * non-empty link. ROUTE is handled by the separate check further down.
     */
    private void goAdActivity(VideoItemBean videoItemBean) {
        ZhugeHelper.getInstance().clickAd(videoItemBean.ad.id, videoItemBean.ad.name);
        if (videoItemBean.ad.linkType == AdBean.LinkType.NORMAL || videoItemBean.ad.linkType == AdBean.LinkType.PRODUCT) {

            //如果是淘宝网址
            if (!videoItemBean.ad.link.isEmpty()) {
                // Links are matched by substring anywhere in the URL, not by parsed host.
                if (videoItemBean.ad.link.indexOf("taobao.com") > -1 || videoItemBean.ad.link.indexOf("tmall.com") > -1) {
                    if (Utils.isTaobaoAvailable(context)) {
                        Intent i = new Intent();
                        i.setAction("Android.intent.action.VIEW");
                        Uri u = Uri.parse(videoItemBean.ad.link);
                        i.setData(u);
                        // Naming the package and activity makes the intent explicit, so the system
                        // does not offer a chooser.
                        i.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
                        context.startActivity(i);
                    } else {
                        Uri uri = Uri.parse(videoItemBean.ad.link);
                        //调用系统浏览器打开url
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);

                    }
                }
                //如果是京东网址
                else if (videoItemBean.ad.link.indexOf("item.jd.com") > -1) {
                    // When Utils.isJingDongAvailable is false, the link opens with ACTION_VIEW
                    // like any other URL.
                    if (Utils.isJingDongAvailable(context)) {
                        Intent intent = new Intent();
                        String url = videoItemBean.ad.link;
                        // lastSegment is everything after the last "/" in the link.
                        String lastSegment = url.substring(url.lastIndexOf("/") + 1);

                        // A link ending "/100012.html" gives lastSegment "100012.html" and skuId
                        // "100012". lastSegment must have at least 5 characters, or substring
                        // throws.
                        url = "openapp.jdmobile://virtual?params=%7B%22sourceValue%22:%220_productDetail_97%22,%22des%22:%22productDetail%22,%22skuId%22:%22" + lastSegment.substring(0, lastSegment.length() - 5) + "%22,%22category%22:%22jump%22,%22sourceType%22:%22PCUBE_CHANNEL%22%7D";

                        // The custom-scheme URI goes to whichever installed app registers that
                        // scheme.
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);
                    } else {
                        Uri uri = Uri.parse(videoItemBean.ad.link);
                        //调用系统浏览器打开url
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);

                    }

                } else {
                    // Links that match neither domain test open with the default ACTION_VIEW
                    // handler.
                    Uri uri = Uri.parse(videoItemBean.ad.link);
                    //调用系统浏览器打开url
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }

            }


        }
        // For ROUTE, the link field carries an id rather than a URL, and it is passed to
        // HotActivity as the "id" extra.
        if (videoItemBean.ad.linkType == AdBean.LinkType.ROUTE) {
            Intent intent = new Intent(context, HotActivity.class);
            intent.putExtra("id", videoItemBean.ad.link);
            context.startActivity(intent);

        }
    }

    /**
     * Nothing is inflated here, so the view fields stay null and setVideoItemBean cannot be used
     * on a view built this way.
     */
    public VideoDescriptionView(Context context) {
        super(context);
        this.context = context;
    }

}
