package app.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * Puts the share image of a result together in the share container, a laid-out layout with a
 * result area and an apps area: each area gets a picture of a view of the screen, and the
 * container is then drawn at its own size.
 */
public class ShareImageHelper {
    public final Context context;
    public final View shareView;
    public final ViewGroup resultContainer;
    public final ViewGroup appsContainer;
    /** The container's size; 0 while it has not been laid out. */
    public final int width;
    public final int height;

    public ShareImageHelper(View shareView) {
        this.shareView = shareView;
        context = shareView.getContext();
        resultContainer = shareView.findViewById(R.id.shareResultContainer);
        appsContainer = shareView.findViewById(R.id.shareAppsContainer);
        // Read once at construction, so the view must already be laid out; otherwise both stay 0
        // and the measure below collapses the container.
        width = shareView.getWidth();
        height = shareView.getHeight();
    }

    /** Shows a picture of source in target and lays the container out again at its size. */
    public void copyViewInto(View source, ViewGroup target) {
        // Cleared first, so repeated calls do not stack pictures. A zero-size source leaves the
        // target empty.
        target.removeAllViews();
        // Bitmap.createBitmap throws for a width or height of 0, so unlaid-out sources are
        // skipped.
        if (source.getWidth() > 0 && source.getHeight() > 0) {
            // ARGB_8888 takes 4 bytes per pixel, so a 1080×1920 source needs about 8.3 MB.
            Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            source.draw(new Canvas(bitmap));
            ImageView image = new ImageView(context);
            image.setImageBitmap(bitmap);
            target.addView(image);
        }
        // Measures and lays out again at once, so drawing shareView right away includes the new
        // picture without waiting for a layout pass.
        shareView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // Keeps the current left and top and applies only the stored size.
        shareView.layout(shareView.getLeft(), shareView.getTop(), shareView.getLeft() + width, shareView.getTop() + height);
    }
}
