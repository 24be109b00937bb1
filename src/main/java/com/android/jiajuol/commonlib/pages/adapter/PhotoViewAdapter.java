/*
 * Serves one PhotoViewFragment per Photo to a view pager, passing each photo as a JSON string in
 * the fragment arguments together with an optional parent photo id. Fragments hold a reference
 * back to the adapter and call exitFullScreen and switchFooter, which forward to the click
 * callback from the constructor. setPrimaryItem tracks which fragment and index are currently
 * shown.
 */
package com.android.jiajuol.commonlib.pages.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.callbacks.ImageViewClickInterface;
import com.android.jiajuol.commonlib.pages.PhotoViewFragment;
import com.android.jiajuol.commonlib.util.JsonConverter;

import java.util.List;

public class PhotoViewAdapter extends FragmentStatePagerAdapter {

    private PhotoViewFragment mCurrentFragment;
    private int mPosition;
    private List<Photo> photoList;
    private Context mContext;
    ImageViewClickInterface viewClickInterface;
    String parentsPhotoId;

    public PhotoViewAdapter(FragmentManager fm, Context context, List<Photo> list, ImageViewClickInterface viewClickInterface) {
        super(fm);
        photoList = list;
        mContext = context;
        this.viewClickInterface = viewClickInterface;
    }

    public PhotoViewAdapter(FragmentManager fm, Context context, List<Photo> list, String parentsPhotoId, ImageViewClickInterface viewClickInterface) {
        super(fm);
        photoList = list;
        mContext = context;
        this.viewClickInterface = viewClickInterface;
        this.parentsPhotoId = parentsPhotoId;
    }

    /**
     * A fresh fragment is built on each call; with the constructor that takes no parent id,
     * parentsPhotoId stays null, so PARENTS_PHOTO_ID is stored as null.
     */
    public Fragment getItem(int position) {
        PhotoViewFragment fragment = new PhotoViewFragment();
        fragment.setAdapter(this);
        Photo pd = photoList.get(position);
        Bundle args = new Bundle();
        args.putString("image_data", JsonConverter.toJsonString(pd));
        args.putString("PARENTS_PHOTO_ID", parentsPhotoId);
        fragment.setArguments(args);
        return fragment;
    }

    public void exitFullScreen(){
        viewClickInterface.onClickExitFullScreen();
    }

    public int getCount() {
        return photoList.size();
    }

    public PhotoViewFragment getCurrentFragment() {
        return this.mCurrentFragment;
    }

    public int getCurrentIndex() {
        return mPosition;
    }

    /**
     * The pager calls this for the page in front; until it has done so, getCurrentFragment returns
     * null and getCurrentIndex returns 0.
     */
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        this.mCurrentFragment = ((PhotoViewFragment) object);
        mPosition = position;
    }

    public void switchFooter() {
        viewClickInterface.onGestureImageViewClick();
    }
}
