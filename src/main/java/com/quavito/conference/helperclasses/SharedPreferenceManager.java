package com.quavito.conference.helperclasses;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

//to save data to shared preferences
public class SharedPreferenceManager {

    SharedPreferences sharedpreferences;
    /**
     * Every key lives in this one private file, so renaming it loses all stored values.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;
    SharedPreferences.Editor editor;
    Context ctx;
    public SharedPreferenceManager(Context ctx) {
        sharedpreferences = ctx.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // A single editor is reused by every setter, and each commit writes to disk synchronously
        // before returning.
        editor = sharedpreferences.edit();
        this.ctx=ctx;
    }

    public void setLoginData(String LoginData)
    {
        editor.putString("LoginData", LoginData);
        editor.commit();
    }
    public String getLoginData()
    {
        // Missing keys read as "" here and in the other list getters, so callers must handle an
        // empty cache.
        String retValue=sharedpreferences.getString("LoginData","");
        return retValue;
    }
    public void setToken(String Token)
    {
        editor.putString("Token", Token);
        editor.commit();
    }
    public String getToken()
    {
        String retValue=sharedpreferences.getString("Token","");
        return retValue;
    }
    /**
     * Clears every key, including cached lists, MyAgendaIDs and NeedToSync; getters then return
     * their defaults, such as "1" for IsFirstTimeLogin.
     */
    public void logOut()
    {
        editor.clear();
        editor.commit();
    }
    public void setSpeakers(String Speakers)
    {
        editor.putString("Speakers", Speakers);
        editor.commit();
    }
    public String getSpeakers()
    {
        String retValue=sharedpreferences.getString("Speakers","");
        return retValue;
    }
    public void setCommittee(String Committee)
    {
        editor.putString("Committee", Committee);
        editor.commit();
    }
    public String getCommittee()
    {
        String retValue=sharedpreferences.getString("Committee","");
        return retValue;
    }
    public void setExhibitors(String Exhibitors)
    {
        editor.putString("Exhibitors", Exhibitors);
        editor.commit();
    }
    public String getExhibitors()
    {
        String retValue=sharedpreferences.getString("Exhibitors","");
        return retValue;
    }
    public void setAgenda(String Agenda)
    {
        editor.putString("Agenda", Agenda);
        editor.commit();
    }
    public String getAgenda()
    {
        String retValue=sharedpreferences.getString("Agenda","");
        return retValue;
    }
    public void setMyAgenda(String MyAgenda)
    {
        editor.putString("MyAgenda", MyAgenda);
        editor.commit();
    }
    public String getMyAgenda()
    {
        String retValue=sharedpreferences.getString("MyAgenda","");
        return retValue;
    }
    public void setMyAgendaIDs(String MyAgendaIDs)
    {
        editor.putString("MyAgendaIDs", MyAgendaIDs);
        editor.commit();
    }
    public String getMyAgendaIDs()
    {
        // The default "[]" lets addToMyAgenda and removeFromMyAgenda parse a JSONArray before any
        // id has been saved.
        String retValue=sharedpreferences.getString("MyAgendaIDs","[]");
        return retValue;
    }
    public void setNeedToSync(String NeedToSync)
    {
        editor.putString("NeedToSync", NeedToSync);
        editor.commit();
    }
    public String getNeedToSync()
    {
        // "0" means no sync is pending; NetworkChangeReceiver only syncs on "1".
        String retValue=sharedpreferences.getString("NeedToSync","0");
        return retValue;
    }
    /**
     * Keeps MyAgendaIDs free of duplicates by comparing entries by their text, so a stored 5 or
     * "5" both match "5". An existing id leaves the array unchanged but it is still written back.
     * A parse failure is logged and nothing is saved.
     */
    public void addToMyAgenda(String id)
    {
        try
        {
            boolean isexit=false;
            String ids=getMyAgendaIDs();
            JSONArray ja=new JSONArray(ids);
            for(int i=0;i<ja.length();i++)
            {
                if(ja.get(i).toString().equals(id))
                {
                    isexit=true;
                }
            }
            if(!isexit)
            {
                ja.put(id);
            }
            setMyAgendaIDs(ja.toString());
        }
        catch(Exception ex)
        {
            Logger.log(ex.toString());
        }
    }
    /**
     * Rebuilds the array without every entry equal to id, and stores the survivors as strings; for
     * example, [3,7] with id "3" becomes ["7"].
     */
    public void removeFromMyAgenda(String id)
    {
        try
        {
            String ids=getMyAgendaIDs();
            JSONArray ja=new JSONArray(ids);
            JSONArray ja_new=new JSONArray();
            for(int i=0;i<ja.length();i++)
            {
                if(!ja.get(i).toString().equals(id))
                {
                    ja_new.put(ja.get(i).toString());
                }
            }
            setMyAgendaIDs(ja_new.toString());
        }
        catch(Exception ex)
        {
            Logger.log(ex.toString());
        }
    }
    public void setIsFirstTimeLogin(String IsFirstTimeLogin)
    {
        editor.putString("IsFirstTimeLogin", IsFirstTimeLogin);
        editor.commit();
    }
    public String getIsFirstTimeLogin()
    {
        // Reads "1" until a value has been stored.
        String retValue=sharedpreferences.getString("IsFirstTimeLogin","1");
        return retValue;
    }
}
