/*
 * Reads Facebook Graph data for a user. It builds a public large-avatar URL from an id, and it
 * runs an asynchronous fetch that collects every photo source URL from the user's albums and hands
 * the list to a listener. It also logs the current session out through LoginManager.
 */
package com.dalnoria.social.wizzluck.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;

import java.util.ArrayList;

import org.json.JSONArray;

public class FacebookDataHelper
{

    /**
     * Receives the flattened list of photo URLs from the Graph request's completion callback.
     */
    public interface OnPhotoLoadListener
    {
        void onLoadComplete(ArrayList<String> pictures);
    }

    public static String getPofileAvatarURL(String facebookID)
    {
        return String.format("https://graph.facebook.com/%s/picture?type=large", facebookID);
    }

    public static void getFacebookPhotos(final OnPhotoLoadListener listener,String facebookId)
    {
        // Uses the current access token. The albums path, together with the fields parameter set
        // below, asks for up to 1000 photos per album with their image variants.
        GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                "/"+facebookId+"/albums/",
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                    Log.i("Photos", response.toString());
                    try
                    {
                        ArrayList<String> pictures = new ArrayList<String>();
                        JSONArray albums = response.getJSONObject().getJSONArray("data");
                        // Albums without a photos key are skipped. For each photo only the first
                        // entry of its images array is kept, so an album of 3 photos adds 3 URLs.
                        for(int i=0;i<albums.length();i++)
                        if(albums.getJSONObject(i).has("photos") )
                        {
                            JSONArray photos=albums.getJSONObject(i).getJSONObject("photos").getJSONArray("data");
                            for(int j=0;j<photos.length();j++)
                            {
                                pictures.add(photos.getJSONObject(j).getJSONArray("images").getJSONObject(0).getString("source"));
                            }
                        }
                        // Any exception while reading the response, including a response with no
                        // JSON body, is printed, and the listener is then never called.
                        listener.onLoadComplete(pictures);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }

                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "photos.limit(1000){images}");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public static void logoutFacebook(Context context)
    {
        LoginManager.getInstance().logOut();
    }
}
