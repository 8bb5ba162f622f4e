/*
 * Supplies one PhotosGallerySingleImageFragment per image in the album and tracks which page is
 * current so those fragments can be told. getItem marks a newly built page current when it matches
 * the tracked position, and setCurrentItemPosition, called on each page change, clears the flag on
 * the previous page and sets it on the new one.
 */
package com.veltedor.MyAppUI.Photos;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veltedor.MyAppAPI.Models.Album;

class SwipeImageAdapter extends FragmentStatePagerAdapter
{
    private FragmentManager fragmentManager;
    private ViewPager viewPager;
    /**
     * -1 means no page has been current yet, so the first setCurrentItemPosition call has nothing
     * to clear.
     */
    private int currentItemPosition = -1;
    Album album;

    SwipeImageAdapter(FragmentManager fm, ViewPager viewPager)
    {
        super(fm);

        this.fragmentManager = fm;
        this.viewPager = viewPager;
    }

    @Override
    public Fragment getItem(int position)
    {
        PhotosGallerySingleImageFragment fragment = new PhotosGallerySingleImageFragment();
        // The pager only requests positions from 0 to getCount() - 1, so this index stays inside
        // album.imageAssets.
        fragment.imageAsset = this.album.imageAssets.get(position);
        fragment.setIsCurrentFragment(position == this.currentItemPosition);
        return fragment;
    }

    @Override
    public int getCount()
    {
        return this.album.imageAssets.size();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return "OBJECT " + (position + 1);
    }

    // Keeps track of the current fragment and tells the old and new fragments whether they are current.
    void setCurrentItemPosition(int position)
    {
        // Repeating the same position is ignored, so fragments are not re-notified.
        if( this.currentItemPosition == position )
            return;

        PhotosGallerySingleImageFragment fragment;
        if( this.currentItemPosition != -1 )
        {
            // Tell the old fragment that it is no longer current
            fragment = (PhotosGallerySingleImageFragment)this.instantiateItem(this.viewPager, this.currentItemPosition);
            if( fragment != null )
                fragment.setIsCurrentFragment(false);
        }

        // Update the new current fragment and notify it
        this.currentItemPosition = position;
        fragment = (PhotosGallerySingleImageFragment)this.instantiateItem(this.viewPager, this.currentItemPosition);
        if( fragment != null )
            fragment.setIsCurrentFragment(true);
    }
}
