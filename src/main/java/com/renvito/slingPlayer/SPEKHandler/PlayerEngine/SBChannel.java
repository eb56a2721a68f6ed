/*
 * Plain holder for one channel's number, logo, call sign, id, and HD-only and favourite flags,
 * plus the programs added to it, kept in insertion order.
 */
package com.renvito.slingPlayer.SPEKHandler.PlayerEngine;

import java.util.ArrayList;

public class SBChannel {
    String mNumber = null;
    String mLogo = null;
    String mCallSign = null;
    int    mNetAfId;
    boolean mIsHd = false;
    boolean mIsFav = false;
    
    /**
     * Stays null until the first AddProgram, so getProgramArray can return null while
     * GetProgramCount reports 0.
     */
    ArrayList<SBProgram> mProgramArray = null;
    
    public SBChannel(String aNumber, String aLogo, String aCallSign, int aNetAfId, int aHdOnly) {
        mNumber = aNumber;
        mLogo = aLogo;
        mCallSign = aCallSign;
        mNetAfId = aNetAfId;
        // Any positive aHdOnly marks the channel HD-only; 0 or a negative value leaves it false.
        if(aHdOnly > 0){
            mIsHd = true;
        }
        else{
            mIsHd = false;
        }
    }
    
    public ArrayList<SBProgram> getProgramArray() {
        return mProgramArray;
    }
    
    public void AddProgram(SBProgram aProgram) {
        if(mProgramArray == null) {
            mProgramArray = new ArrayList<SBProgram>();
        }
        mProgramArray.add(aProgram);
    }
    
    /**
     * Returns null if no program was ever added. An index outside the list makes ArrayList.get
     * throw IndexOutOfBoundsException.
     */
    public SBProgram GetProgramAt(int aIndex) throws ArrayIndexOutOfBoundsException {
        return (mProgramArray != null ? mProgramArray.get(aIndex) : null);
    }
    
    public int GetProgramCount() {
        return (mProgramArray != null ? mProgramArray.size() : 0);
    }
    
    public void SetFavorite(boolean aIsFav) {
        mIsFav = aIsFav;
    }
    
    public boolean IsFavorite() {
        return mIsFav;
    }
    
    public String GetNumber() {
        return mNumber;
    }
    
    public String GetLogo() {
        return mLogo;
    }
    
    public String GetCallSign() {
        return mCallSign;
    }
    
    public int GetNetAfId(){
        return mNetAfId;
    }
    
    public boolean isHdOnly(){
        return mIsHd;
    }
}
