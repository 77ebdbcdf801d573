// Stand-in for Android-RTEditor (com.onegravity.rteditor): the editor's way back to the activity it
// runs in. To get a picture it adds a small fragment to that activity, which asks the system for an
// image (ACTION_GET_CONTENT) and hands the chosen one to the RTManager that wanted it.
package com.onegravity.rteditor.api;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.onegravity.rteditor.RTManager;

public class RTProxyImpl {
    private final Activity activity;

    public RTProxyImpl(Activity activity) {
        this.activity = activity;
    }

    void pickImage(RTManager manager) {
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        ImageChooserFragment chooser = new ImageChooserFragment();
        chooser.manager = manager;
        fragmentManager.beginTransaction().add(chooser, "rte_image_chooser").commit();
        fragmentManager.executePendingTransactions();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        chooser.startActivityForResult(intent, 1);
    }

    public static class ImageChooserFragment extends Fragment {
        private RTManager manager;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null && manager != null) {
                manager.onImagePicked(data.getData());
            }
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
