/*
 * Holds static helpers and three background tasks that fetch JSON from a remote service and
 * overlay promotional content on the hosting activity. The helpers write files atomically, show
 * alert dialogs, open URLs in an external viewer, encode strings with XOR plus Base64, and check
 * whether a package is installed. Each task is an AsyncTask started with a Context. Its
 * doInBackground throttles through timestamps kept in shared preferences, then performs a blocking
 * HTTP GET and downloads any images. Its onPostExecute runs on the UI thread and adds views or
 * shows dialogs. The Context is cast to Activity and RedBitCocosActivity, so it must be that
 * activity.
 */
package it.galsatia.redbitsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.util.AtomicFile;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.parse.codec.binary.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RBUtils {

    /**
     * The body is empty, so every log message is discarded, though callers still build the
     * concatenated string before the call.
     */
    public static void debugLog(String text){
    }

    /**
     * Returns true only when finishWrite completed. On any exception failWrite discards the
     * partial data, so the file's previous contents stay in place and the method returns false.
     */
    public static boolean safeWriteToFile(Context context, String text, String filename) {
        debugLog("safeWriteToFile: " + filename + " - text: " + text);
        boolean result = false;
        // The filename is used as a path just as given; the context argument is not consulted to
        // resolve it.
        AtomicFile file = new AtomicFile(new File(filename));
        FileOutputStream outStream = null;

        try {
            outStream = file.startWrite();
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            outStream.write(text.getBytes());
            file.finishWrite(outStream);

            result = true;
        } catch (IOException e) {
            file.failWrite(outStream);
            debugLog("safeWriteToFile exception: " + e.getMessage());
        } catch (Exception e) {
            file.failWrite(outStream);
            e.printStackTrace();
            debugLog("safeWriteToFile exception: " + e.getMessage());
        }
        return result;
    }

    /**
     * Needs a context that can host a window, normally an Activity, and must be called on the UI
     * thread. A neutral button with a null listener just dismisses the dialog.
     */
    public static void displayAlert(Context context, String title, String msg) {
        AlertDialog.Builder bld = new AlertDialog.Builder(context);
        bld.setTitle(title);
        bld.setMessage(msg);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the viewer. If no app handles the
     * URI, startActivity throws ActivityNotFoundException.
     */
    public static void openUrl(Context context, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * XORs the input bytes with the repeating key and returns Base64 text. XORDecode reverses this
     * because XOR with the same key byte is its own inverse: 0x41 ^ 0x01 = 0x40, and 0x40 ^ 0x01 =
     * 0x41.
     */
    public static String XOREncode(String input, String key) {
        return base64Encode(xorWithKey(input.getBytes(), key.getBytes()));
    }

    /**
     * The key must be the same one used for encoding. The bytes are turned back into a string with
     * the default charset.
     */
    public static String XORDecode(String input, String key) {
        return new String(xorWithKey(base64Decode(input), key.getBytes()));
    }

    /**
     * The key repeats through i % key.length. For a 5-byte input and a 2-byte key, key bytes
     * 0,1,0,1,0 are used. The key must be non-empty, since a zero length makes the modulo throw
     * ArithmeticException.
     */
    private static byte[] xorWithKey(byte[] a, byte[] key) {
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = (byte) (a[i] ^ key[i % key.length]);
        }

        return out;
    }

    /**
     * Uses the Base64 codec bundled with the Parse library rather than android.util.Base64.
     */
    private static byte[] base64Decode(String s) {
        return Base64.decodeBase64(s);
    }

    private static String base64Encode(byte[] bytes) {
        return Base64.encodeBase64String(bytes);
    }

    /**
     * Downloads or replays interstitial data, fetches its image in the background, then covers the
     * activity's content with a full-screen tappable image and a delayed close button. It shares
     * the "SHLFRYPrefs" file with PopupCheckTask but uses its own keys.
     */
    public static class InternalInterstitialTask extends AsyncTask<Context, Void, JSONObject> {
        /**
         * Set from the first execute argument and reused by onPostExecute on the UI thread.
         */
        Context context;
        /**
         * Filled by loadRemoteImage during doInBackground. If it stays null, onPostExecute shows
         * nothing.
         */
        private Bitmap image;

        @SuppressLint("DefaultLocale")
        @Override
        protected JSONObject doInBackground(Context... context) {
            // Only the first argument is read, so execute must be given at least one Context.
            this.context = context[0];
            JSONObject json = null;

            // Controllo frequenza richieste (1 ora)
            SharedPreferences settings = this.context.getSharedPreferences("SHLFRYPrefs", Context.MODE_PRIVATE);
            // The stored value is in seconds since the epoch, and 0 means no request has ever been
            // recorded.
            long lastRequestDate = settings.getLong("rb_lastInternalInterstitialRequestDate", 0);
            long currentDate = System.currentTimeMillis() / 1000;

            // The first run only records the time and shows nothing. Because the cache is still
            // empty, runs within the next hour also return null, so the first network request
            // happens only after more than 3600 seconds have passed.
            if(lastRequestDate == 0){
                SharedPreferences.Editor editor = settings.edit();
                editor.putLong("rb_lastInternalInterstitialRequestDate", currentDate);
                editor.commit();
                return null;
            }
            else if((currentDate - lastRequestDate) <= (60 * 60)){
                // Intervallo tra richieste troppo piccolo: utilizzo subito il dato locale
                String jsonString = settings.getString("rb_lastInternalInterstitialLocalData", "");

                // Within the hour the cached data object is reused: with a stored time of 10000, a
                // current time of 13600 gives 3600 and uses the cache, while 13601 goes to the
                // network.
                if(jsonString.length() > 0){
                    try{
                        json = new JSONObject(jsonString);
                        // Even on the cached path the image is downloaded again. Any parse, key or
                        // network failure is swallowed, and the method returns null.
                        this.loadRemoteImage(json.getString("image_url"));
                        return json;
                    }
                    catch(Exception e){}
                }

                return null;
            }

            // The language is the two-letter code, and the country is the three-letter ISO code of
            // the default locale.
            String lang = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getISO3Country();
            String appVersion = "";

            // Get application version info
            try{
                // If the package lookup fails, appVersion stays empty and is sent as an empty
                // value.
                PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
                appVersion = pInfo.versionName;
            } catch(PackageManager.NameNotFoundException e){}

            // Verifico dimensioni schermo
            WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            Display display = wm.getDefaultDisplay();
            // The pixel width and height of the default display are sent as w and h.
            display.getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;

            String postUrl = new StringBuilder("https://cloud.example/product/generic/internal_interstitial.php?os=AND&c=SHLFRY&v=").append(appVersion).append("&l=").append(lang).append("&sdk_ver=1.0&country=").append(country).append("&w=").append(screenWidth).append("&h=").append(screenHeight).toString();

            debugLog("Internal interstitial: " + postUrl);

            try {
                HttpClient httpClient = new DefaultHttpClient();

                HttpGet httpGet = new HttpGet(postUrl);
                // This is a blocking call, which is allowed here because doInBackground runs off
                // the UI thread.
                HttpResponse response = httpClient.execute(httpGet);

                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                InputStreamReader ir = new InputStreamReader(content);
                BufferedReader in = new BufferedReader(ir);
                StringBuilder stringBuilder = new StringBuilder();
                String line = null;

                // readLine strips line breaks, so the body is joined into one line, which JSON
                // parsing tolerates.
                while ((line = in.readLine()) != null) {
                    stringBuilder.append(line);
                }
                in.close();
                httpClient.getConnectionManager().shutdown();

                String JSONResp = stringBuilder.toString();
                debugLog("Internal interstitial: " + JSONResp);

                // Malformed JSON throws JSONException here, which the outer catch handles by
                // returning null.
                json = new JSONObject(JSONResp);

                if(json == null){
                    return null;
                }

                ((RedBitCocosActivity)this.context).setInterstitialDisplayed(true);

                // The activity has already been flagged with setInterstitialDisplayed at this
                // point, whatever the status below turns out to be.
                try{
                    String status = json.getString("status");
                    // Only an OK response stores the data object and the request time together,
                    // which starts the next hour of cache replays. On any other status, or on
                    // failure, the old timestamp stays, so the next run tries the network again.
                    if(status.equals("OK")){
                        json = json.getJSONObject("data");

                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("rb_lastInternalInterstitialLocalData", json.toString());
                        editor.putLong("rb_lastInternalInterstitialRequestDate", currentDate);
                        editor.commit();

                        // If the image download throws after the cache was written, the inner
                        // catch logs it and the method returns null, so nothing is shown this
                        // time.
                        this.loadRemoteImage(json.getString("image_url"));
                        return json;
                    }
                    else{
                        return null;
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(final JSONObject result) {
            // Runs on the UI thread. Both the data object and a decoded bitmap are required before
            // anything is shown.
            if(result == null || this.image == null){
                return;
            }

            try{
                // Reads the keys link, dismiss_min_interval (in seconds) and date. A missing key
                // throws JSONException and nothing is shown.
                final String url = result.getString("link");
                int closeDelay = result.getInt("dismiss_min_interval");
                String currentDate = result.getString("date");

                SharedPreferences settings = this.context.getSharedPreferences("SHLFRYPrefs", Context.MODE_PRIVATE);
                String lastDate = settings.getString("rb_lastInterstitialDate", "");

                // The server's date string allows one display per distinct value. Cached replays
                // carry the same date, so within the hour they are skipped here.
                if(lastDate.equals(currentDate)){
                    return;
                }

                SharedPreferences.Editor editor = settings.edit();
                editor.putString("rb_lastInterstitialDate", currentDate);
                editor.commit();

                // The overlay is added to the activity's android.R.id.content FrameLayout, so the
                // context must be an Activity.
                final FrameLayout layout = (FrameLayout) ((Activity) this.context).getWindow().getDecorView().findViewById(android.R.id.content);

                FrameLayout.LayoutParams framelayout_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);

                final ImageView imageView = new ImageView(this.context);
                imageView.setLayoutParams(framelayout_params);
                imageView.setImageBitmap(image);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // Instantiating gesture detector and pass our listener to it.
                final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                        return true;
                    }
                });

                // Listener for the layout
                imageView.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        // The result is the negation of the detector's result. A down event that
                        // the default onDown leaves unhandled is therefore consumed, so the rest
                        // of the gesture reaches the detector. Consuming touches also keeps them
                        // from reaching the views underneath.
                        return (!gestureDetector.onTouchEvent(event));
                    }
                });

                // Adding the view last in the content FrameLayout draws it above the existing
                // content.
                layout.addView(imageView);
                imageView.bringToFront();

                // Pulsante di chiusura
                final float scale = this.context.getResources().getDisplayMetrics().density;
                // Converts 40 dp to pixels with rounding: a density of 2.0 gives 80.5, which
                // truncates to 80.
                int pixels = (int) (40 * scale + 0.5f);

                // RIGHT with no vertical gravity places the button in the top-right corner of the
                // frame.
                FrameLayout.LayoutParams closeButtonParams = new FrameLayout.LayoutParams(pixels, pixels, Gravity.RIGHT);

                final ImageView closeButton = new ImageView(this.context);
                closeButton.setLayoutParams(closeButtonParams);
                closeButton.setImageResource(R.drawable.rb_close);
                closeButton.bringToFront();
                // The button starts hidden and disabled, so the overlay cannot be dismissed until
                // closeDelay seconds have passed.
                closeButton.setVisibility(View.INVISIBLE);
                closeButton.setEnabled(false);
                closeButton.setTag("closeButton");
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes both the image overlay and the close button itself.
                        layout.removeView(imageView);
                        layout.removeView(v);
                    }
                });
                layout.addView(closeButton);

                // The Handler is created in onPostExecute, so it posts to the main thread. A
                // dismiss_min_interval of 5 becomes 5000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeButton.setVisibility(View.VISIBLE);
                        closeButton.setEnabled(true);
                    }
                }, closeDelay * 1000L);
            }
            catch(JSONException e){
                e.printStackTrace();
            }
        }

        /**
         * BufferedHttpEntity reads the whole body into memory, which lets the client shut down
         * before decoding. If the data cannot be decoded, decodeStream returns null and the
         * interstitial is suppressed.
         */
        private void loadRemoteImage(String url) throws ClientProtocolException, IOException {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet imageRequest = new HttpGet(url);
            HttpResponse imageResponse = httpClient.execute(imageRequest);
            HttpEntity imageEntity = imageResponse.getEntity();

            BufferedHttpEntity b_entity = new BufferedHttpEntity(imageEntity);
            httpClient.getConnectionManager().shutdown();
            InputStream input = b_entity.getContent();
            this.image = BitmapFactory.decodeStream(input);
        }
    }

    /**
     * Fetches a list of promoted apps and downloads every icon in the background. On the UI thread
     * it drops apps that are already installed and places at most APP_BUTTONS_LIMIT icon buttons
     * in a row over the activity.
     */
    public static class RBAppButtons extends AsyncTask<Context, Void, ArrayList<?>> {
        Context context;
        private static final int APP_BUTTONS_LIMIT = 2;

        /**
         * A static list shared by all instances and replaced on each run, so hideButtons and
         * showButtons only affect views from the latest run. It is null until some run's
         * doInBackground has started, so those helpers must be called after that.
         */
        private static ArrayList<ImageView> buttonList;

        public static void hideButtons(){
            for (ImageView button : buttonList) {
                button.setVisibility(View.GONE);
            }
        }

        public static void showButtons(){
            for (ImageView button : buttonList) {
                button.setVisibility(View.VISIBLE);
            }
        }

        /**
         * This is an inner, non-static class so that its constructor can call the task's
         * loadRemoteImage. Because the constructor performs network I/O, it is only created inside
         * doInBackground.
         */
        class AppButton{
            public HashMap<String, String> map = new HashMap<String, String>();
            public Bitmap icon;


            /**
             * The keys are read in order, so a missing key stops the remaining puts, and later map
             * lookups return null.
             */
            public AppButton(JSONObject jsonObject){
                try {
                    this.map.put("package_name", jsonObject.getString("package_name"));
                    this.map.put("link_icona", jsonObject.getString("link_icona"));
                    this.map.put("link_store", jsonObject.getString("link_store"));
                    this.map.put("ifa_key", jsonObject.getString("ifa_key"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A failed download leaves icon null, and inflateImage still places the button
                // with no image.
                try {
                    this.icon = loadRemoteImage(this.map.get("link_icona"));
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected ArrayList<AppButton> doInBackground(Context... context){
            this.context = context[0];
            // The list is reset before the request, so after a failed run it is empty rather than
            // null.
            buttonList = new ArrayList<ImageView>();

            try {
                PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
                HttpClient httpClient = new DefaultHttpClient();
                HttpResponse response = httpClient.execute(new HttpGet("https://cloud.example/product/generic/app_buttons.php?os=AND&c=SHLFRY&v=" + pInfo.versionName));
                JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity()));
                httpClient.getConnectionManager().shutdown();
                // A non-OK status or any exception returns null and no buttons appear. Icons are
                // downloaded for every entry, including ones later filtered out or beyond the
                // limit.
                if (json.getString("status").equals("OK")) {
                    JSONArray data = json.getJSONArray("data");
                    ArrayList<AppButton> buttons = new ArrayList<AppButton>();
                    for (int i = 0; i < data.length(); i++) {
                        buttons.add(new AppButton(data.getJSONObject(i)));
                    }
                    return buttons;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final ArrayList<?> result) {
            // This local list shadows the static buttonList and holds only the apps not yet
            // installed.
            if(result != null){
                ArrayList<AppButton> buttonList = new ArrayList<AppButton>();

                // Scarto le app già installate
                for (Object item : result) {
                    AppButton button = (AppButton) item;
                    if(!checkInstalledApp(this.context, button.map.get("package_name"))){
                        buttonList.add(button);
                    }
                }

                // total is min(limit, candidates): 3 candidates give 2, and 1 candidate gives 1.
                int total = APP_BUTTONS_LIMIT;
                if(buttonList.size() < APP_BUTTONS_LIMIT) total = buttonList.size();

                for(int i = 0; i < total; i++){
                    this.inflateImage(buttonList.get(i), i);
                }
            }
        }

        /**
         * currentValue is the button's index in the row and sets its horizontal offset.
         */
        private void inflateImage(final AppButton button, int currentValue){
            final RedBitCocosActivity activity = (RedBitCocosActivity) context;

            final FrameLayout layout = (FrameLayout) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);

            SharedPreferences prefs = this.context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
            // The positions come from the Cocos2dx preferences as floats and are truncated to
            // ints. The defaults are derived from the screen width: width/5 for Y and width/25 for
            // X.
            final int top = (int)prefs.getFloat("rb_appButtonsPositionY", (activity.getScreenWidth() / 5));
            final int leftPosition = (int)prefs.getFloat("rb_appButtonsPositionX", (activity.getScreenWidth() / 25));
            final int visibleScreenHeight = (int)prefs.getFloat("rb_visibleScreenHeight", activity.getScreenHeight());
            final int spaceBetweenButtons = (activity.getScreenWidth() / 40);
            // On a 1080-pixel-wide screen, buttons are 120 px, the gap is 27 px and the default
            // left margin is 43 px.
            final int sizeButtons = (activity.getScreenWidth() / 9);

            FrameLayout.LayoutParams framelayout_params = new FrameLayout.LayoutParams(sizeButtons, sizeButtons);

            // The stored Y is measured from the bottom in visible-height units and is converted to
            // a top margin that centres the button on that line. With height 1920, visible 1920,
            // top 400 and size 120: 1920*1520/1920 - 60 = 1460.
            float y = ((activity.getScreenHeight() * (visibleScreenHeight - top)) / visibleScreenHeight) - (sizeButtons / 2);

            if(currentValue == 0){
                framelayout_params.setMargins(leftPosition, (int)y, 0, 0);
            }
            else{
                // The next button starts one size plus one gap further right: 43 + 120 + 27 = 190.
                // At index 0 this formula reduces to leftPosition, matching the first branch.
                framelayout_params.setMargins((leftPosition + (currentValue * sizeButtons) + (spaceBetweenButtons * currentValue)), (int)y, 0, 0);
            }

            final ImageView imageView = new ImageView(this.context);
            imageView.setLayoutParams(framelayout_params);
            imageView.setImageBitmap(button.icon);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Instantiating gesture detector and pass our listener to it.
            final GestureDetector gestureDetector = new GestureDetector(this.context, new GestureDetector.SimpleOnGestureListener() {
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(button.map.get("link_store")));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                    return true;
                }
            });

            // Listener for the button
            imageView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // This uses the same negated-consumption pattern as the interstitial overlay,
                    // so the detector sees the whole gesture and a confirmed single tap opens the
                    // store link.
                    return (!gestureDetector.onTouchEvent(event));
                }
            });

            layout.addView(imageView);

            imageView.bringToFront();

            // The view is recorded in the static list so that hideButtons and showButtons can
            // change its visibility later.
            RBAppButtons.buttonList.add(imageView);
        }

        /**
         * Works like the interstitial loader but returns the bitmap, which is null if decoding
         * fails, instead of storing it.
         */
        private Bitmap loadRemoteImage(String url) throws ClientProtocolException, IOException {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet imageRequest = new HttpGet(url);
            HttpResponse imageResponse = httpClient.execute(imageRequest);
            HttpEntity imageEntity = imageResponse.getEntity();

            BufferedHttpEntity b_entity = new BufferedHttpEntity(imageEntity);
            httpClient.getConnectionManager().shutdown();
            InputStream input = b_entity.getContent();
            return BitmapFactory.decodeStream(input);
        }
    }

    /**
     * Polls a version-check endpoint at most once every five minutes and, when the server enables
     * it, shows an alert dialog with an optional button that opens a URL.
     */
    public static class PopupCheckTask extends AsyncTask<Context, Void, JSONObject> {
        Context context;

        @SuppressLint("DefaultLocale")
        @Override
        protected JSONObject doInBackground(Context... context) {
            this.context = context[0];
            JSONObject json = null;

            // Controllo frequenza richieste (5 minuti)
            SharedPreferences settings = this.context.getSharedPreferences("SHLFRYPrefs", Context.MODE_PRIVATE);
            // This timestamp is separate from the interstitial's timestamp, although both live in
            // the same preferences file.
            long lastRequestDate = settings.getLong("rb_lastInternalPopupRequestDate", 0);
            long currentDate = System.currentTimeMillis() / 1000;

            String versionName = "";

            // The first call only stores the time. Later calls return null while at most 300
            // seconds have passed: stored 1000 and now 1300 skips, while now 1301 proceeds.
            if(lastRequestDate == 0){
                SharedPreferences.Editor editor = settings.edit();
                editor.putLong("rb_lastInternalPopupRequestDate", currentDate);
                editor.commit();
                return null;
            }
            else if((currentDate - lastRequestDate) <= (5 * 60)){
                // Intervallo tra richieste troppo breve, ritorno
                return null;
            }

            // Each request is recorded, so the next one waits 5 minutes whatever the answer.
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong("rb_lastInternalPopupRequestDate", currentDate);
            editor.commit();

            try{
                PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
                versionName = pInfo.versionName;
            }
            catch(PackageManager.NameNotFoundException e){}

            // Only the version name is sent, and it stays empty if the package lookup failed.
            String postUrl = new StringBuilder("https://cloud.example/product/checkver.php?os=AND&n=SHLFRY&v=").append(versionName).toString();
            debugLog("Popup: " + postUrl);

            try {
                HttpClient httpClient = new DefaultHttpClient();

                HttpGet httpGet = new HttpGet(postUrl);
                HttpResponse response = httpClient.execute(httpGet);

                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                InputStreamReader ir = new InputStreamReader(content);
                BufferedReader in = new BufferedReader(ir);
                StringBuilder stringBuilder = new StringBuilder();
                String line = null;

                while ((line = in.readLine()) != null) {
                    stringBuilder.append(line);
                }
                in.close();
                httpClient.getConnectionManager().shutdown();

                String JSONResp = stringBuilder.toString();

                // The whole response object is returned unchecked. Any network or parse failure is
                // swallowed and yields null.
                json = new JSONObject(JSONResp);
                return json;
            }
            catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if(result == null){
                return;
            }

            ((RedBitCocosActivity)this.context).setPopupDisplayed(true);

            // The activity has already been flagged with setPopupDisplayed, even if the status
            // below is not OK or the popup is disabled.
            try{
                String status = result.getString("status");

                if(status.equals("OK")){
                    result = result.getJSONObject("data");
                    // A popup is considered only when the data's STATUS is the string "1".
                    String currentStatus = result.getString("STATUS");

                    if(currentStatus.equals("1")){
                        SharedPreferences settings = this.context.getSharedPreferences("SHLFRYPrefs", Context.MODE_PRIVATE);
                        String lastPopupDate = settings.getString("lastPopupDate", "");

                        final String date = result.getString("DATA");
                        String oneTime = result.getString("ONETIME");
                        final String ok = result.getString("OK");
                        final String cancel = result.getString("CANCEL");
                        // DELAY is in seconds and may be fractional. A non-numeric value throws
                        // NumberFormatException, which the generic catch logs.
                        float delay = Float.parseFloat(result.getString("DELAY"));
                        final String title = result.getString("TITLE");
                        final String text = result.getString("TXT");
                        final String url = result.getString("URL");

                        boolean displayPopup = false;

                        // A popup that is not one-time is shown on every permitted check. A
                        // one-time popup is shown only when its DATA differs from the last DATA
                        // stored.
                        if(!oneTime.equals("1")){
                            displayPopup = true;
                        }
                        else if(oneTime.equals("1") && !lastPopupDate.equals(date)){
                            displayPopup = true;
                        }

                        if(displayPopup){
                            // A positive delay posts the same dialog to the main thread later, for
                            // example 1.5 becomes 1500 ms. Otherwise the dialog is shown at once.
                            if(delay > 0){
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog.Builder bld = new AlertDialog.Builder(context);
                                        bld.setTitle(title);
                                        bld.setMessage(text);

                                        // The OK button is added only when OK is "1", and tapping
                                        // it opens URL in an external viewer.
                                        if(ok.equals("1")){
                                            bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    context.startActivity(i);
                                                }
                                            });
                                        }

                                        if(cancel.equals("1")){
                                            // A null listener means CANCEL only dismisses the
                                            // dialog.
                                            bld.setNegativeButton("CANCEL", null);
                                        }

                                        bld.create().show();
                                    }
                                }, (long)(delay * 1000));
                            }
                            else{
                                AlertDialog.Builder bld = new AlertDialog.Builder(context);
                                bld.setTitle(title);
                                bld.setMessage(text);

                                if(ok.equals("1")){
                                    bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(i);
                                        }
                                    });
                                }

                                if(cancel.equals("1")){
                                    bld.setNegativeButton("CANCEL", null);
                                }

                                bld.create().show();
                            }

                            // The shown DATA and the current time are stored immediately, even for
                            // a delayed dialog that has not appeared yet, which restarts the
                            // five-minute throttle from now.
                            long dateTime = System.currentTimeMillis() / 1000;

                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("lastPopupDate", date);
                            editor.putLong("rb_lastInternalPopupRequestDate", dateTime);
                            editor.commit();
                        }
                    }
                }
            }
            catch(JSONException e){
                debugLog("PopupCheckTask: " + e.getMessage());
            }
            catch(Exception e){
                debugLog("PopupCheckTask: " + e.getMessage());
            }
        }

    }


    /**
     * Returns true when the package manager knows the package name. Its NameNotFoundException is
     * the signal that the package is absent.
     */
    public static boolean checkInstalledApp(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }

        return app_installed ;
    }
}
