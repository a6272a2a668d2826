package com.lordeLio.inSave.Service;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.lordeLio.inSave.Activity.ServiceCatchActivity;
import com.lordeLio.inSave.Util.Debug;

public class ClipboardMonitor extends Service
{
    final String TAG = "ClipboardMonitor";

    @Override
    public IBinder onBind(Intent intent)
    {
        // Null makes the service start-only; nothing can bind to it.
        return null;
    }

    private ClipboardManager mCM;
    private ClipboardListener mClipListener;

    @Override
    public void onCreate()
    {
        mCM = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        mClipListener = new ClipboardListener();
        mCM.addPrimaryClipChangedListener(mClipListener);
    }

    @Override
    public void onDestroy()
    {
        mCM.removePrimaryClipChangedListener(mClipListener);
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
    }

    class ClipboardListener implements ClipboardManager.OnPrimaryClipChangedListener {
        @Override
        public void onPrimaryClipChanged() {
            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = cm.getPrimaryClip();
            // The clipboard may have been cleared
            if (clip == null || clip.getItemCount() == 0) {
                return;
            }
            ClipData.Item pasteItem = clip.getItemAt(0);

            // Non-text items give null here, which is why the URI is tried next.
            CharSequence pasteData = pasteItem.getText();

            Debug.e(TAG, pasteData + "");


            String text;
            if (pasteData != null)
            {
                text = pasteData.toString();
            }
            else
            {
                Uri pasteUri = pasteItem.getUri();

                if (pasteUri == null) {
                    Debug.e("ClipboardManager", "Clipboard contains an invalid data type");
                    return;
                }
                text = pasteUri.toString();
            }

            if (text.startsWith("https://instagram.com/p/") || text.startsWith("http://instagram.com/p/") || text.startsWith("https://www.instagram.com/p/") ||text.startsWith("http://www.instagram.com/p/"))
            {
                Intent i = new Intent(getApplicationContext(), ServiceCatchActivity.class);
                // Starting an activity from the application context needs a new task.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The whole clip text is passed, not just the post code.
                i.putExtra("url", text);
                getApplicationContext().startActivity(i);
            }
        }
    }
}
