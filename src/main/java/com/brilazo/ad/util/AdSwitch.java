/*
 * Asks a remote switch service whether an ad view should appear and sets the view's visibility
 * from the answer. checkIfShow builds a query from the package name, version and channel and runs
 * GetSwitchTask on the shared thread pool. doInBackground fetches the answer through
 * HttpUtil.request and reads it as JSON. onPostExecute then applies the result on the main thread.
 */
package com.brilazo.ad.util;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import org.json.JSONObject;

public class AdSwitch {

    public static void checkIfShow(Context context,String version,String channel,View adView) {
        GetSwitchTask task = new GetSwitchTask(adView);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "packname=" + context.getPackageName() + "&version=" + version + "&channel=" + channel);
    }

    protected static class GetSwitchTask extends AsyncTask<String, String, Boolean> {
        private View adView;

        public GetSwitchTask(View adView) {
            this.adView = adView;
        }

        @Override
        protected Boolean doInBackground(String... paras) {
            // HttpUtil.request sends this as a POST with no body, since no params are passed.
            String ret = HttpUtil.request("https://switch-service.example/api/app/switch?"+paras[0],null,null);
            try {
                JSONObject object = new JSONObject(ret);
                // Only data.open equal to 1 gives true; an error string from HttpUtil or a reply
                // without these keys throws and falls through to false.
                if(object.getJSONObject("data").getInt("open") == 1){
                    return true;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean finalResult) {
            if(adView != null){
                // Any failure hides the view with GONE, so it takes up no layout space.
                adView.setVisibility(finalResult?View.VISIBLE:View.GONE);
            }
        }
    }

}
