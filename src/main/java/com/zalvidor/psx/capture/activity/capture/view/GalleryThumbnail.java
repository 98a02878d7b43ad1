/*
 * Shows the newest captured media on the gallery button, which is an image plus a frame that
 * always share visibility and click handling. A null media shows an empty placeholder. A media
 * whose id differs from the last one shown is loaded as a thumbnail and revealed with a short
 * scale-up. The first media after construction, or one with the same id as the last, loads without
 * animation.
 */
package com.zalvidor.psx.capture.activity.capture.view;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.core.PreviewLoader;
import com.zalvidor.psx.capture.data.model.Media;

@SuppressWarnings("WeakerAccess")
public class GalleryThumbnail
{
    private static final long ANIMATION_DURATION = 250;

    private final ImageView image;
    private final ImageView background;
    private final Animation animation;

    /**
     * Stays null until the first non-null media and is not reset by a null. For example, A then
     * null then A shows A again without animation, while a later B animates.
     */
    private String lastMediaId = null;

    GalleryThumbnail(ConstraintLayout constraintLayout)
    {
        image = constraintLayout.findViewById(R.id.gallery_button);
        background = constraintLayout.findViewById(R.id.gallery_button_frame);

        Resources resources = image.getContext().getResources();
        // The pivot sits at half the thumbnail size, so the image grows from its centre, from 70%
        // to 100% on both axes, over 250 ms.
        float pivot = resources.getDimension(R.dimen.capture_gallery_button_thumbnail_size) / 2;
        animation = new ScaleAnimation(0.7f, 1.0f, 0.7f, 1.0f, pivot, pivot);
        animation.setInterpolator(new FastOutSlowInInterpolator());
        animation.setDuration(ANIMATION_DURATION);

        // Starts with the empty placeholder until setThumbnail supplies media.
        clearImage();
    }

    public void setOnClickListener(View.OnClickListener onClickListener)
    {
        background.setOnClickListener(onClickListener);
        image.setOnClickListener(onClickListener);
    }

    public void setVisibility(int visibility)
    {
        background.setVisibility(visibility);
        image.setVisibility(visibility);
    }

    public void setThumbnail(Media media)
    {
        if (media == null)
        {
            clearImage();
            return;
        }

        if (lastMediaId != null && !lastMediaId.equals(media.getId()))
            displayImageAnimated(media);
        else
            displayImage(media);

        lastMediaId = media.getId();
    }

    private void clearImage()
    {
        image.setImageResource(R.drawable.gallery_thumbnail_empty);
    }

    private void displayImage(Media media)
    {
        PreviewLoader.load(image.getContext(), media, image);
    }

    private void displayImageAnimated(Media media)
    {
        // The single shared Animation gets a fresh listener on each load, replacing the previous
        // one, and the old image stays on screen until the loader delivers the new drawable.
        PreviewLoader.load(image.getContext(), media, image, PreviewLoader.PreviewType.THUMBNAIL, drawable ->
        {
            animation.setAnimationListener(new AnimationHandler(drawable));
            image.startAnimation(animation);
        });
    }

    @SuppressWarnings("unused")
    private class AnimationHandler implements Animation.AnimationListener
    {

        private final Drawable drawable;

        private AnimationHandler(Drawable drawable)
        {
            this.drawable = drawable;
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
            // The new drawable is set when the animation starts, so it first appears at 70% scale
            // and grows into place.
            image.setImageDrawable(drawable);
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {

        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }
    }
}
