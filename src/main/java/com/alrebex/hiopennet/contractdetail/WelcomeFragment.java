/*
 * Renders one page of a welcome slideshow: the page position comes from the fragment arguments and
 * the texts from a ContractList held in a static field, so every instance reads the list passed to
 * the most recent newInstance call. When the view is created, applySlideLayout picks a background
 * drawable, anchors the image to the left, right or both edges of the root ConstraintLayout, sets
 * a matching scale type and fills the slogan and description from the welcome entry at the same
 * index. Positions other than 0 to 4, or a null list, leave the layout as inflated.
 */
package com.alrebex.hiopennet.contractdetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.model.output.ContractList;

/**
 * Fragment for welcome screen
 */
public class WelcomeFragment extends Fragment {

    /**
     * position goes into the arguments Bundle under "Position", so the framework restores it when
     * the fragment is recreated; contractList is not stored there and lives only in the static
     * field.
     */
    public static final WelcomeFragment newInstance(int position, ContractList contractList) {

        WelcomeFragment welcomeFragment = new WelcomeFragment();
        slides = contractList;
        Bundle args = new Bundle(1);
        args.putInt("Position", position);
        welcomeFragment.setArguments(args);

        return welcomeFragment;
    }

    // variables
    private static ContractList slides;
    /**
     * Overwritten in onCreate from the arguments; 0 is only the value before that.
     */
    private int position = 0;

    // View holders
    private ImageView backgroundImage;
    private ConstraintLayout rootView;
    private TextView sloganView, descriptionView;

    ConstraintSet constraintSet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments were set by newInstance. Without them, getArguments() would return null here and
        // the call would fail.
        position = getArguments().getInt("Position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_welcome, null);

        backgroundImage = (ImageView) view.findViewById(R.id.imgvBckgrnd);
        rootView = (ConstraintLayout) view.findViewById(R.id.ctrRootView);

        sloganView = (TextView) view.findViewById(R.id.tvSlogan);
        descriptionView = (TextView) view.findViewById(R.id.tvDescription);

        // With no list, the page keeps its inflated layout and texts. Otherwise getWelcomes() must
        // have an entry at position, e.g. at least four entries for position 3.
        if (slides != null) {
            applySlideLayout(position);
        }

        return view;
    }

    /**
     * Apply configuration for each slide
     *
     * @param position
     */
    private void applySlideLayout(int position) {

        // Cloning copies rootView's current constraints so the edits below change only
        // backgroundImage's anchors; applyTo writes the whole set back.
        constraintSet = new ConstraintSet();
        constraintSet.clone(rootView);

        switch (position) {
            case 0:

                // Slide 0 drops the right anchor and ties the left edge to the parent, and
                // FIT_START keeps the scaled image against the start edge.
                constraintSet.clear(backgroundImage.getId(), ConstraintSet.RIGHT);
                constraintSet.connect(backgroundImage.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);

                constraintSet.applyTo(rootView);
                backgroundImage.setScaleType(ImageView.ScaleType.FIT_START);

                // Picasso decodes the drawable at 1024 x 1024 before the ImageView's scale type
                // fits it into the view.
                Picasso.with(getContext()).load(R.drawable.bg_welcom_screen1).resize(1024, 1024).into(backgroundImage);
                sloganView.setText(slides.getWelcomes()[position].getSlogan());
                descriptionView.setText(slides.getWelcomes()[position].getDescription());

                break;

            case 1:
                // Slide 1 mirrors slide 0: left anchor removed, right edge tied to the parent,
                // image fitted to the end.
                constraintSet.clear(backgroundImage.getId(), ConstraintSet.LEFT);
                constraintSet.connect(backgroundImage.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);

                constraintSet.applyTo(rootView);


                Picasso.with(getContext()).load(R.drawable.bg_welcom_screen2).resize(1024, 1024).into(backgroundImage);
                backgroundImage.setScaleType(ImageView.ScaleType.FIT_END);

                sloganView.setText(slides.getWelcomes()[position].getSlogan());
                descriptionView.setText(slides.getWelcomes()[position].getDescription());

                break;

            case 2:

                // Slide 2 is anchored on both sides, and FIT_XY stretches the image to the view's
                // full width and height regardless of aspect ratio.
                constraintSet.clear(backgroundImage.getId(), ConstraintSet.RIGHT);

                constraintSet.connect(backgroundImage.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                constraintSet.connect(backgroundImage.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);

                constraintSet.applyTo(rootView);
                backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);

                Picasso.with(getContext()).load(R.drawable.bg_welcom_screen3).resize(1024, 1024).into(backgroundImage);
                sloganView.setText(slides.getWelcomes()[position].getSlogan());
                descriptionView.setText(slides.getWelcomes()[position].getDescription());

                break;

            case 3:

                // Slide 3 is set up only when both texts are non-empty; if either is "" the break
                // skips anchors, image and text, leaving the inflated layout.
                if (slides.getWelcomes()[position].getSlogan().equals("") || slides.getWelcomes()[position].getDescription().equals(""))
                    break;

                constraintSet.clear(backgroundImage.getId(), ConstraintSet.RIGHT);
                constraintSet.clear(backgroundImage.getId(), ConstraintSet.RIGHT);

                constraintSet.connect(backgroundImage.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);

                constraintSet.applyTo(rootView);
                backgroundImage.setScaleType(ImageView.ScaleType.FIT_START);

                Picasso.with(getContext()).load(R.drawable.bg_welcom_screen4).resize(1024, 1024).into(backgroundImage);
                sloganView.setText(slides.getWelcomes()[position].getSlogan());
                descriptionView.setText(slides.getWelcomes()[position].getDescription());

                break;

            case 4:

                // Slide 4 adds both side anchors without clearing any first and stretches the
                // image as slide 2 does.
                constraintSet.connect(backgroundImage.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                constraintSet.connect(backgroundImage.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);

                constraintSet.applyTo(rootView);
                backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);

                Picasso.with(getContext()).load(R.drawable.bg_welcom_screen5).resize(1024, 1024).into(backgroundImage);
                sloganView.setText(slides.getWelcomes()[position].getSlogan());
                descriptionView.setText(slides.getWelcomes()[position].getDescription());

                break;

        }
    }
}
