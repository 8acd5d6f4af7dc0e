/*
 * Base fragment with a reusable centered toast, a SlidingMenu reference shared by every instance
 * through a static field, and a per-instance pageTag.
 */
package com.telvilio.nbreport2.UIBase;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.telvilio.nbreport2.MainPageListAdapter;

public class BaseFragment extends Fragment {
    /**
     * Static, so a value assigned from one fragment is seen by all fragments.
     */
    public static SlidingMenu sm;
    public MainPageListAdapter.pageTag pt;
    private Toast toast;
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }
    //顯示Toast
    protected void DisplayToast(String msg) {
        if (toast == null) {
            // getActivity is null while the fragment is detached, so messages can be shown only
            // while it is attached.
            toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setText(msg);
        }
        toast.show();
    }
}
