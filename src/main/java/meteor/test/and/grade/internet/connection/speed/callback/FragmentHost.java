package meteor.test.and.grade.internet.connection.speed.callback;

import androidx.fragment.app.Fragment;

/**
 * The activity that hosts the main pages; each page hands itself over when its view is created.
 */
public interface FragmentHost {
    /**
     * Called by each page when its view is created, with the page itself.
     */
    void onFragmentCreated(Fragment fragment);
}
