/*
 * Rebuilds BaiduMapOptions from a Parcel for Android's Parcelable machinery. The raw-typed
 * createFromParcel and newArray overrides pass straight to typed helpers, which call the Parcel
 * constructor or allocate an empty array of the requested size.
 */
package com.baidu.mapapi.map;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * BaiduMapOptions的Parcelable.Creator实现，用于从Parcel中恢复对象
 * 
 */
final class BaiduMapOptionsCreator implements Parcelable.Creator
{

    public BaiduMapOptions createOptions( Parcel source )
    {

        return new BaiduMapOptions( source );
    }

    public BaiduMapOptions[] newOptionsArray( int size )
    {

        return new BaiduMapOptions[size];
    }

    @Override
    public Object createFromParcel( Parcel source )
    {
        return createOptions( source );
    }

    @Override
    public Object[] newArray( int size )
    {
        return newOptionsArray( size );
    }
}
