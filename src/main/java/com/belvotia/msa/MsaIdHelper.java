/*
 * Keeps the device IDs delivered by MiitHelper in memory and mirrors them to preferences so later
 * reads need no new query. init stores the application context, then starts JLibrary and a
 * MiitHelper with this singleton as its callback, and onIdsAvalid records whatever result comes
 * back. The getters fall back to the stored preference values when a field is empty, but only
 * after init has set the context.
 */
package com.belvotia.msa;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;

public class MsaIdHelper implements MiitHelper.AppIdsUpdater {
    private static final String SP_OAID = "sp_msaid_oaid";
    private static final String SP_VAID = "sp_msaid_vaid";
    private static final String SP_AAID = "sp_msaid_aaid";
    private static final String SP_SUPPORT = "sp_msaid_is_support";
    private String oaid, vaid, aaid;
    /**
     * 0 means not yet known, 1 supported, 2 unsupported or failed setup; isSupportOaid treats only
     * 1 as true.
     */
    private int support = 0;
    private boolean debug;

    private static final String TAG = MsaIdHelper.class.getName();
    private Context context;

    private static MsaIdHelper instance;

    private MsaIdHelper() {
    }

    public static MsaIdHelper getInstance() {
        return MsaIdHelper.Holder.single;
    }

    /**
     * The holder class is initialized on the first getInstance call, which creates the single
     * instance lazily under the class-loading lock.
     */
    private static class Holder {
        private static MsaIdHelper single = new MsaIdHelper();
    }


    public void init(Activity mActivity) {
        // The context must be set before msaIdHelperinit, because MiitHelper can call onIdsAvalid
        // from inside its constructor and that call persists nothing without a context.
        this.context = mActivity.getApplicationContext();
        msaIdHelperinit(mActivity);

    }

    public void msaIdHelperinit(Activity mActivity) {

        try {

            JLibrary.InitEntry(mActivity);
            new MiitHelper(mActivity, this);
        } catch (Exception e) {
            // A setup exception records unsupported (2) directly in preferences, without touching
            // the stored IDs.
            support = 2;
            PreferencesUtils.putInt(mActivity, SP_SUPPORT, support);
        }
    }

    @Override
    public void onIdsAvalid(boolean supported, String oaid, String vaid, String aaid) {
        Log.d(this.getClass().getSimpleName(), "onIdsAvalid==== " + oaid);
        support = supported ? 1 : 2;
        this.oaid = oaid;
        this.vaid = vaid;
        this.aaid = aaid;
        // Without a context the result is kept only in memory.
        if (context != null) {
            PreferencesUtils.putInt(context, SP_SUPPORT, support);
            PreferencesUtils.putString(context, SP_OAID, oaid);
            PreferencesUtils.putString(context, SP_VAID, vaid);
            PreferencesUtils.putString(context, SP_AAID, aaid);
        }


    }

    public String getOaid(){

        // An empty in-memory value triggers a preference read that defaults to an empty string
        // when nothing was stored.
        if (context != null && TextUtils.isEmpty(oaid)) {
            this.oaid = PreferencesUtils.getString(context, SP_OAID, "");
        }
        return oaid;
    }

    public String getVaid(){

        if (context != null && TextUtils.isEmpty(vaid)) {
            this.vaid = PreferencesUtils.getString(context, SP_VAID, "");
        }
        return vaid;
    }

    public String getAaid(){

        if (context != null && TextUtils.isEmpty(aaid)) {
            this.aaid = PreferencesUtils.getString(context, SP_AAID, "");
        }
        return aaid;
    }

    public boolean isSupportOaid(){
        // Preferences are read only while support is still 0, so a stored 2 from an earlier run
        // makes this return false without a new query.
        if (context!=null && support == 0){
            this.support = PreferencesUtils.getInt(context, SP_SUPPORT, 0);
        }
        return support == 1;
    }


    public void setDebug(boolean debug){
        this.debug = debug;
    }
}
