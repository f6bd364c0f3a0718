/*
 * Fragment base that returns its hosting activity as its context and exposes that activity cast to
 * MainActivity.
 */
package regin.ua.khalsa.ui;

import android.content.Context;
import android.support.v4.app.Fragment;

import regin.ua.khalsa.ui.start.MainActivity;

public class BaseFragment extends Fragment
{
    @Override
    public Context getContext()
    {
        return getActivity();
    }
    
    public MainActivity getMainActivity()
    {
        return (MainActivity) getActivity();
    }
}
