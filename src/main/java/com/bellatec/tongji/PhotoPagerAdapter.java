/*
 * Builds one PhotoFragment per URL for a ViewPager. Each fragment downloads its image on a
 * background thread and shows it when the download finishes.
 */
package com.bellatec.tongji;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 照片查看的 ViewPager 适配器，每页一张照片
 */
public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<String> urls;

    public PhotoPagerAdapter(FragmentManager fm, ArrayList<String> urls) {
        super(fm);
        this.urls = urls;
    }

    @Override
    public Fragment getItem(int position) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle bundle = new Bundle();
        // The URL is passed through arguments rather than a field, so a fragment that the state
        // adapter recreates still knows what to load.
        bundle.putString("url", urls.get(position));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    /**
     * 一页：子线程从 url 取图片，取到后显示在 ImageView 里
     */
    public static class PhotoFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // The ImageView is returned empty right away, and the bitmap is filled in later by the
            // download.
            final ImageView imageView = new ImageView(getActivity());
            final String url = getArguments().getString("url");
            // A new download starts each time the view is created, so paging back to a destroyed
            // page fetches the image again. Nothing is cached.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setConnectTimeout(8000);
                        conn.setRequestMethod("GET");
                        // A response other than 200 leaves the page blank, and failures are only
                        // printed.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream ins = conn.getInputStream();
                            final Bitmap bitmap = BitmapFactory.decodeStream(ins);
                            ins.close();
                            // post runs the update on the main thread, where views must be
                            // changed. If decodeStream cannot read the data it returns null and
                            // the image is cleared.
                            imageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setImageBitmap(bitmap);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            return imageView;
        }
    }
}
