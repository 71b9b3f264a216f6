/*
 * Lets the user pick one of twelve main-screen wallpapers and saves the choice as a string in
 * shared preferences. onCreateView inflates a TV, tablet or phone layout, makes this fragment the
 * click listener of the twelve thumbnail ImageViews, and has Glide draw a small copy of one
 * drawable into each thumbnail. onClick maps the tapped view's id to a name, and setBackInMemory
 * writes that name under SettingActivity.sharedPrefBackGround in the
 * SettingActivity.sharedPrefName file. Each saved name matches the drawable shown in that
 * thumbnail: the view bg_main1 shows R.drawable.back111 and saves "back111".
 */
package com.s9h.megatv;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class FragmentChangeBackground extends Fragment implements View.OnClickListener {
    /**
     * Read again from the R.bool.isTablet resource on every onCreateView call. It is used only
     * when the device is not treated as a TV.
     */
    boolean tabletSize;
    /**
     * Filled from the activity's default display. Only densityDpi is used, as the second argument
     * to the TV check.
     */
    DisplayMetrics metrics;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * The two strings go into the argument Bundle, which the framework keeps when it re-creates
     * the fragment. onCreate copies them back into mParam1 and mParam2.
     */
    public static FragmentChangeBackground newInstance(String param1, String param2) {
        FragmentChangeBackground fragment = new FragmentChangeBackground();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor, because the framework calls it when it
     * restores a fragment.
     */
    public FragmentChangeBackground() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The TV check comes first, so a TV uses the TV layout even when isTablet is true.
        // Otherwise isTablet picks the tablet layout, and the phone layout is the fallback.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        View rootView = null;
        if (HomeActivity.isItSmartTv((UiModeManager)getActivity().getSystemService(Context.UI_MODE_SERVICE),metrics.densityDpi)) {
            rootView = inflater.inflate(R.layout.fragment_change_background_tv, container, false);
        }else if (tabletSize) {
            rootView = inflater.inflate(R.layout.fragment_change_background, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_change_background_mobile, container, false);
        }

        // All three layouts must contain bg_main1 to bg_main12. These lookups and the
        // setOnClickListener calls are outside the try block, so a missing id ends onCreateView
        // with an exception.
        ImageView bgMain1 = rootView.findViewById(R.id.bg_main1);
        ImageView bgMain2 = rootView.findViewById(R.id.bg_main2);
        ImageView bgMain3 = rootView.findViewById(R.id.bg_main3);
        ImageView bgMain4 = rootView.findViewById(R.id.bg_main4);
        ImageView bgMain5 = rootView.findViewById(R.id.bg_main5);

        ImageView bgMain6 = rootView.findViewById(R.id.bg_main6);
        ImageView bgMain7 = rootView.findViewById(R.id.bg_main7);
        ImageView bgMain8 = rootView.findViewById(R.id.bg_main8);
        ImageView bgMain9 = rootView.findViewById(R.id.bg_main9);
        ImageView bgMain10 = rootView.findViewById(R.id.bg_main10);
        ImageView bgMain11 = rootView.findViewById(R.id.bg_main11);
        ImageView bgMain12 = rootView.findViewById(R.id.bg_main12);
        // One listener serves all twelve thumbnails. onClick tells them apart only by view id.
        bgMain1.setOnClickListener(this);
        bgMain2.setOnClickListener(this);
        bgMain3.setOnClickListener(this);
        bgMain4.setOnClickListener(this);
        bgMain5.setOnClickListener(this);
        bgMain6.setOnClickListener(this);
        bgMain7.setOnClickListener(this);
        bgMain8.setOnClickListener(this);
        bgMain9.setOnClickListener(this);
        bgMain10.setOnClickListener(this);
        bgMain11.setOnClickListener(this);
        bgMain12.setOnClickListener(this);

        try {
            // Each thumbnail is decoded at 300x169, close to 16:9, and skips both the memory and
            // the disk cache, so no scaled copy is kept after it is shown. If one call throws, the
            // later loads in the block are skipped. For example, a throw on back113 leaves
            // thumbnails 3 to 12 empty, but the view is still returned.
            Glide.with(getActivity()).load(R.drawable.back111).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(300, 169).into(bgMain1);
            Glide.with(getActivity()).load(R.drawable.back112).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(300, 169).into(bgMain2);
            Glide.with(getActivity()).load(R.drawable.back113).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(300, 169).into(bgMain3);
            Glide.with(getActivity()).load(R.drawable.back114).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(300, 169).into(bgMain4);
            Glide.with(getActivity()).load(R.drawable.back115).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(300, 169).into(bgMain5);

            Glide.with(getActivity()).load(R.drawable.back116).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(300, 169).into(bgMain6);
            Glide.with(getActivity()).load(R.drawable.back117).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(300, 169).into(bgMain7);
            Glide.with(getActivity()).load(R.drawable.back118).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(300, 169).into(bgMain8);
            Glide.with(getActivity()).load(R.drawable.back119).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(300, 169).into(bgMain9);
            Glide.with(getActivity()).load(R.drawable.back120).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(300, 169).into(bgMain10);
            Glide.with(getActivity()).load(R.drawable.back121).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(300, 169).into(bgMain11);
            Glide.with(getActivity()).load(R.drawable.back122).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(300, 169).into(bgMain12);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Runs on the main thread for any of the twelve thumbnails. An id not listed in the switch
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        try {
            // The switch uses R.id values as case labels, so every case must stay paired with the
            // drawable name loaded into that view above. For example, a tap on bg_main5 saves
            // "back115", the image shown in it.
            switch (v.getId()) {
                case R.id.bg_main1:
                    setBackInMemory("back111");
                    break;
                case R.id.bg_main2:
                    setBackInMemory("back112");
                    break;
                case R.id.bg_main3:
                    setBackInMemory("back113");
                    break;
                case R.id.bg_main4:
                    setBackInMemory("back114");
                    break;
                case R.id.bg_main5:
                    setBackInMemory("back115");
                    break;
                case R.id.bg_main6:
                    setBackInMemory("back116");
                    break;
                case R.id.bg_main7:
                    setBackInMemory("back117");
                    break;
                case R.id.bg_main8:
                    setBackInMemory("back118");
                    break;
                case R.id.bg_main9:
                    setBackInMemory("back119");
                    break;
                case R.id.bg_main10:
                    setBackInMemory("back120");
                    break;
                case R.id.bg_main11:
                    setBackInMemory("back121");
                    break;
                case R.id.bg_main12:
                    setBackInMemory("back122");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Each call overwrites the previous choice under the same key. commit() writes to disk
     * synchronously before the toast appears. If the fragment has no activity, getActivity()
     * returns null; the exception is caught and printed, nothing is saved and no toast is shown.
     */
    public void setBackInMemory(String item) {
        try {
            SharedPreferences pref = getActivity().getSharedPreferences(SettingActivity.sharedPrefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putString(SettingActivity.sharedPrefBackGround, item);
            edit.commit();
            Toast.makeText(getActivity(), "You have changed the main screen wallpaper.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
