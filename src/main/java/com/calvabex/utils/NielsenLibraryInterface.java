/*
 * Base type holding a single static instance slot plus do-nothing audience-measurement methods for
 * video, audio, ads and static pages. Callers fetch getInstance() and call into it. Code that can
 * reach the protected field sets it to an overriding object to supply real behaviour. Every method
 * here is empty or returns a fixed value.
 */
package com.calvabex.utils;

import android.content.Context;

import androidx.media3.common.Player;

import com.calvabex.database.ContentTable;

import org.json.JSONObject;

public abstract class NielsenLibraryInterface  {

    /**
     * Stays null until assigned, so getInstance() callers must check for null.
     */
    protected static NielsenLibraryInterface libraryNielsenInterface = null;

    protected NielsenLibraryInterface() {

    }

    public static NielsenLibraryInterface getInstance() {
        return libraryNielsenInterface;
    }
    public  void setChannelInfo(String url, String title) {

    }
    public  void initializeSdk(Context ctx) {

    }
    public  void startPlayHeadTimer(Player fromPlayer, boolean isVideoPlayFull) {

    }
    public  void stopPlayHeadTimer() {

    }
    public  void setPlayHeadPosition(long playerPosition, boolean isFromUIScrubMove) {

    }
    public void loadNielsenVideoData(JSONObject metaData)
    {

    }
    public void play(JSONObject metaOb) {

    }
    public void stop() {

    }
    public void staticEnd() {

    }
    public void end() {

    }
    public void setUserOptOut(boolean toOptOut) {


    }
    public void logStaticPage(String systemAppName, String urlPage, String pageName) {

    }

    /**
     * Empty string rather than null unless overridden.
     */
    public String getOptOutUrl() {
        return "";
    }

    public  void startDAIPlayHeadTimer()
    {

    }
    public  void stopDAIPlayHeadTimer()
    {

    }
    public void resetDAIPosition()
    {

    }
   /**
    * Returns null here, so callers must handle missing metadata.
    */
   public JSONObject loadVideoMetaData(ContentTable.ContentItem item, boolean isFullScreenPlaying, int actualVideoDuration, boolean isAudioMetaData)
   {
       return null;

   }

   public void startDAISFPlayHeadTimer(){}

    public void resetDAISFPosition() {
    }

    public void stopDAISFPlayHeadTimer() {

    }

   public void setAdMetadata( JSONObject adMetaData)
   {

   }
}
