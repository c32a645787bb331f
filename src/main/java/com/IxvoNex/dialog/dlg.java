/*
 * Builds a full-screen promotional dialog with a banner image from the app's assets and two
 * buttons, and limits how often it appears using a counter kept in shared preferences. Show seeds
 * the counter once from the packed settings string, lays out the views in a RelativeLayout, and
 * shows the dialog only while the counter is above zero. Both buttons call chetchik to decrement
 * the counter before dismissing, and one also opens a Telegram link. getSetting and getSettingInt
 * read settings by position to pick the counter's start value, the background colour and whether a
 * toast appears.
 */
package com.IxvoNex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

public class dlg {

    /**
     * These view IDs let the RelativeLayout rules refer to sibling views, and image_id is the
     * anchor that both buttons are placed below.
     */
    static int link_id = 500;
    static int close_id = 600;
    static int image_id = 200;

    // Entries separated by ';', each in the form name:value, looked up by position.
    static String settings = ";chetchick:1;Theme:2;Toast:0";

    /**
     * Text of the toast, which is shown only when setting 3 is positive.
     */
    static String toast = "@examplechannel";

    public static void Show(final Context context) {

        // Any failure, such as a missing or undecodable hs_data asset or a non-numeric setting, is
        // caught and printed, and the dialog is then never shown.
        try {

            final Dialog dialog = new Dialog(context);

            RelativeLayout.LayoutParams closeParams, linkParams, imageParams, layoutParams;

            RelativeLayout rl = new RelativeLayout(context);

            CustomImageView imageView = new CustomImageView(context);
            Button Link = new Button(context);
            Button Close = new Button(context);

            closeParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            linkParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            imageParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);

            SharedPreferences.Editor editor = getPrefs(context).edit();

            // The first flag ensures the counter is seeded only once, so later calls to Show do
            // not reset it.
            boolean seeded = getPrefs(context).getBoolean("first", false);

            if(!seeded){

                // With the current settings string, getSettingInt(1) returns 1, so a fresh install
                // shows the dialog once.
                editor.putInt("view", getSettingInt(1)).apply();
                editor.putBoolean("first", true).apply();

            }

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

            imageParams.bottomMargin = 20;

            // Aligning the image to both the left and right edges stretches it to the full width,
            // and CustomImageView then sets its height to half of that width.
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            imageView.setLayoutParams(imageParams);
            imageView.setId(image_id);
            imageView.setBackground(image(context));

            Link.setId(link_id);
            Link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The counter is decremented before the browser intent starts, so it is
                    // already saved when the activity leaves.
                    chetchik(context);

                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/examplechannel"));
                    context.startActivity(browse);
                    dialog.dismiss();
                }
            });

            Link.setText("JOIN TELEGRAM");

            linkParams.addRule(RelativeLayout.BELOW,image_id);
            linkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            linkParams.rightMargin = 20;
            linkParams.bottomMargin = 20;
            linkParams.topMargin = 20;

            Link.setLayoutParams(linkParams);

            Close.setId(close_id);
            Close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    chetchik(context);

                    dialog.dismiss();
                }
            });

            Close.setText("NO THANKS");
            closeParams.topMargin = 20;
            closeParams.leftMargin = 20;
            closeParams.bottomMargin = 20;

            closeParams.addRule(RelativeLayout.BELOW,image_id);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            Close.setLayoutParams(closeParams);

            rl.setLayoutParams(layoutParams);
            rl.addView(imageView);
            rl.addView(Link);
            rl.addView(Close);

            // Setting 2 is currently "2", so the background is dark gray, and only a value of 1
            // gives white.
            rl.setBackgroundColor(getSettingInt(2) == 1? Color.WHITE : Color.DKGRAY);

            dialog.setContentView(rl, layoutParams);

            // When the counter has reached 0, the dialog is still built but is never shown.
            if(getPrefs(context).getInt("view", 0) > 0){

                dialog.show();

                // Setting 3 is currently "0", so no toast appears.
                if(getSettingInt(3) > 0)

                    Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
            }

            // Because the dialog is not cancelable, the back key and taps outside it cannot close
            // it, so every dismissal goes through a button and therefore through chetchik.
            dialog.setCancelable(false);

        }catch (Exception e){e.printStackTrace();}
    }

    // Decrements the remaining number of times the dialog is shown.
    private static void chetchik(Context context){

        SharedPreferences.Editor editor = getPrefs(context).edit();

        // A missing key counts as 1, and the count > 0 check stops the counter from going below
        // zero.
        int count = getPrefs(context).getInt("view", 1);

        if(count > 0){

            editor.putInt("view", count - 1);

            editor.apply();
        }
    }

    private static int getSettingInt(int i) {

        // Integer.valueOf throws NumberFormatException if the value is not numeric, and Show
        // catches that exception.
        return Integer.valueOf(getSetting(i));
    }

    private static Drawable image(Context context) throws IOException {

        // The finally block closes the stream even if decoding throws.
        InputStream stream = context.getAssets().open("hs_data");

        try {
            return new BitmapDrawable(BitmapFactory.decodeStream(stream));
        } finally {
            stream.close();
        }
    }

    public static int lay() {

        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        int smallest = (width > height) ? height : width;

        // For a 1080x1920 display the smaller side is 1080, and integer division gives 1080/4=270,
        // 270/4=67, 67/3=22.
        return (smallest / 4 / 4) / 3;
    }

    private static String getSetting(int i) {

        // The leading ';' makes element 0 empty, so settings are numbered from 1, and an index
        // above 3 throws ArrayIndexOutOfBoundsException. The value is everything after the first
        // ':'.
        String entry = settings.split(";")[i];

        return entry.substring(entry.indexOf(":") + 1);
    }

    private static SharedPreferences getPrefs(Context context) {

        // Show and chetchik both use this same preferences file, so they read and write one shared
        // counter.
        return context.getSharedPreferences("dialog", Context.MODE_PRIVATE);
    }

    /**
     * An ImageView whose height follows its width at a 2:1 ratio, so the banner keeps the same
     * shape at any screen width.
     */
    public static class CustomImageView extends ImageView {
        public CustomImageView(Context context) {
            super(context);
        }

        public CustomImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // Height is always half the measured width.
            int measuredWidth = getMeasuredWidth();
            // For example, a width of 1081 gives 540.5, which rounds to a height of 541.
            int desiredHeight = Math.round(measuredWidth * 0.5f);
            setMeasuredDimension(measuredWidth, desiredHeight);
        }
    }
}
