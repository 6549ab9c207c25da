/*
 * Saves the nearby and daily-luck lists held by the shared Me object as serialized strings in a
 * private preferences file, and restores them into Me. Both lists must be ArrayList instances,
 * since each is cast before serializing.
 */
package com.dalnoria.social.wizzluck.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.utils.ObjectSerializer;

import java.io.IOException;
import java.util.ArrayList;

public class SerializeManager {

    private Me me = Me.getInstance();
    private static final String DAILYLUCK_LIST = "dailyluck_list";
    private static final String NEARBY_LIST = "nearby_list";
    private static final String SERIALIZED_APP_DATA = "serialized_app_data";
    private Context context;
    private SharedPreferences prefs;

    public SerializeManager(Context context){
        this.context = context.getApplicationContext();
        prefs = context.getSharedPreferences(SERIALIZED_APP_DATA, Context.MODE_PRIVATE);
    }

    public void serializeMe(){

        SharedPreferences.Editor editor = prefs.edit();

        try{
            editor.putString(NEARBY_LIST, ObjectSerializer.serialize((ArrayList) me.getNearBy()));
            editor.putString(DAILYLUCK_LIST, ObjectSerializer.serialize((ArrayList) me.getDailyMeet()));
        }catch(IOException e){
            e.printStackTrace();
        }

        // apply runs even after an IOException, so a nearby list already put is saved without the
        // daily-luck one; the write itself happens in the background.
        editor.apply();
    }

    public void deserializeMe(){

        try{
            // A missing key falls back to a serialized empty list, so a first run gives empty
            // lists rather than null; if the nearby read fails, the daily-luck list is not
            // restored either.
            me.setNearBy((ArrayList) ObjectSerializer.deserialize(
                    prefs.getString(NEARBY_LIST, ObjectSerializer.serialize(new ArrayList<>()))));

            me.setDailyMeet((ArrayList) ObjectSerializer.deserialize(
                    prefs.getString(DAILYLUCK_LIST, ObjectSerializer.serialize(new ArrayList<>()))));
        }catch(IOException e){
            e.printStackTrace();
        }
    }
}
