package app.coverage.ui;

import android.view.View;

import coveragemap.ui.state.CoverageMapEffect;
import coveragemap.ui.state.CoverageMapViewModel;

/**
 * One listener class serves two buttons; kind must be 0 or 1 and target must be a
 * CoverageMapFragment.
 */
public final class SwitchClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public SwitchClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // kind selects which of the fragment's buttons this listener serves
        switch(this.kind) {
            case 0:
                ((CoverageMapFragment)this.target).getViewModel().sendEffect(CoverageMapEffect.Back.INSTANCE);
                break;
            case 1:
                CoverageMapViewModel viewModel = ((CoverageMapFragment)this.target).getViewModel();
                // The first click sends RequestBackgroundPermission and sets the flag; every later click sends ShowBackgroundPermissionSheet
                // instead, since the flag is never cleared here.
                if (viewModel.retryRequested) {
                    viewModel.sendEffect(CoverageMapEffect.ShowBackgroundPermissionSheet.INSTANCE);
                } else {
                    viewModel.retryRequested = true;
                    viewModel.sendEffect(CoverageMapEffect.RequestBackgroundPermission.INSTANCE);
                }
                break;
            default:
                // Any other kind throws a NullPointerException on click.
                throw null;
        }

    }
}
