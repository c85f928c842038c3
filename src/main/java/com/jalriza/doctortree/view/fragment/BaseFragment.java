/*
 * Gives every fragment a request factory and a shared-preferences helper built in onCreate, a
 * toast helper that ignores null, and Umeng page analytics tied to the resume and pause callbacks.
 * The page start and end reports use the runtime class name, so each subclass is counted as its
 * own page.
 */
package com.jalriza.doctortree.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.jalriza.doctortree.data.RequestFactory;
import com.jalriza.doctortree.utils.SharedPreferencesHelper;
import com.jalriza.doctortree.view.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BaseFragment extends Fragment{
    protected RequestFactory requestFactory;
    public ArrayList<String> frontTitles = new ArrayList();
    public SharedPreferencesHelper shared = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created only here, so a subclass must call super.onCreate before raising any request;
        // until then the field is null.
        requestFactory = new RequestFactory();
        shared = SharedPreferencesHelper.getInstance(getActivity());
    }

    protected void setTitleBarPotrait(View titleBar) {
        String photo = BaseActivity.getDoctor(getActivity()).getPortrait();
        if(photo==null||photo.equals("")){
            photo= (String) SharedPreferencesHelper.getInstance(getActivity()).get("photo", "");
        }

    }

    /**
     * Any object is shown through its toString(), so callers can pass strings, numbers or results
     * directly; a null argument shows nothing.
     */
    public void toast(Object ob) {
        if (ob!=null)
            Toast.makeText(getActivity(), ob.toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        // The super call sits inside the try, so an exception from it or from the analytics call
        // is printed and swallowed rather than crashing the page.
        try {
            super.onResume();
            //友盟页面统计
            MobclickAgent.onPageStart(getClass().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            //友盟页面统计
            MobclickAgent.onPageEnd(getClass().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
