/*
 * Holds typed references to the views of the three_stage_indicator layout, whose root is a
 * ConstraintLayout. Either inflate overload builds the view tree and passes it to bind. bind looks
 * up each required child by id in a fixed order. It returns a binding holding all twelve
 * references, or throws naming the first id it could not find. Every field is final and set once
 * in the private constructor, so a binding can only be obtained through bind.
 */
package com.solrira.boxoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrira.boxoffice.R;

public final class ThreeStageIndicatorBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout firstStageCircle;

  @NonNull
  public final FrameLayout firstStageDash;

  @NonNull
  public final TextView firstStageText;

  @NonNull
  public final FrameLayout fourthStageCircle;

  @NonNull
  public final TextView fourthStageCircleText;

  @NonNull
  public final TextView fourthStageText;

  @NonNull
  public final FrameLayout secondStageCircle;

  @NonNull
  public final FrameLayout secondStageDash;

  @NonNull
  public final TextView secondStageText;

  @NonNull
  public final FrameLayout thirdStageCircle;

  @NonNull
  public final FrameLayout thirdStageDash;

  @NonNull
  public final TextView thirdStageText;

  private ThreeStageIndicatorBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout firstStageCircle, @NonNull FrameLayout firstStageDash,
      @NonNull TextView firstStageText, @NonNull FrameLayout fourthStageCircle,
      @NonNull TextView fourthStageCircleText, @NonNull TextView fourthStageText,
      @NonNull FrameLayout secondStageCircle, @NonNull FrameLayout secondStageDash,
      @NonNull TextView secondStageText, @NonNull FrameLayout thirdStageCircle,
      @NonNull FrameLayout thirdStageDash, @NonNull TextView thirdStageText) {
    this.rootView = rootView;
    this.firstStageCircle = firstStageCircle;
    this.firstStageDash = firstStageDash;
    this.firstStageText = firstStageText;
    this.fourthStageCircle = fourthStageCircle;
    this.fourthStageCircleText = fourthStageCircleText;
    this.fourthStageText = fourthStageText;
    this.secondStageCircle = secondStageCircle;
    this.secondStageDash = secondStageDash;
    this.secondStageText = secondStageText;
    this.thirdStageCircle = thirdStageCircle;
    this.thirdStageDash = thirdStageDash;
    this.thirdStageText = thirdStageText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ThreeStageIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout params are not resolved against any container
    // and the view is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ThreeStageIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; passing parent still lets it build layout params
    // suited to that container. Attaching, when asked for, is done by hand just below, so parent
    // must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.three_stage_indicator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ThreeStageIndicatorBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each lookup stores its id in id before searching, so a break leaves id set to the view that
    // was not found; getting through the block returns instead.
    missingId: {
      id = R.id.firstStageCircle;
      FrameLayout firstStageCircle = ViewBindings.findChildViewById(rootView, id);
      if (firstStageCircle == null) {
        break missingId;
      }

      id = R.id.firstStageDash;
      FrameLayout firstStageDash = ViewBindings.findChildViewById(rootView, id);
      if (firstStageDash == null) {
        break missingId;
      }

      id = R.id.firstStageText;
      TextView firstStageText = ViewBindings.findChildViewById(rootView, id);
      if (firstStageText == null) {
        break missingId;
      }

      // The fourth-stage checks come before the second and third because the lookups follow the
      // alphabetical order of the id names; this order decides which id is reported when several
      // are absent.
      id = R.id.fourthStageCircle;
      FrameLayout fourthStageCircle = ViewBindings.findChildViewById(rootView, id);
      if (fourthStageCircle == null) {
        break missingId;
      }

      id = R.id.fourthStageCircleText;
      TextView fourthStageCircleText = ViewBindings.findChildViewById(rootView, id);
      if (fourthStageCircleText == null) {
        break missingId;
      }

      id = R.id.fourthStageText;
      TextView fourthStageText = ViewBindings.findChildViewById(rootView, id);
      if (fourthStageText == null) {
        break missingId;
      }

      id = R.id.secondStageCircle;
      FrameLayout secondStageCircle = ViewBindings.findChildViewById(rootView, id);
      if (secondStageCircle == null) {
        break missingId;
      }

      id = R.id.secondStageDash;
      FrameLayout secondStageDash = ViewBindings.findChildViewById(rootView, id);
      if (secondStageDash == null) {
        break missingId;
      }

      id = R.id.secondStageText;
      TextView secondStageText = ViewBindings.findChildViewById(rootView, id);
      if (secondStageText == null) {
        break missingId;
      }

      id = R.id.thirdStageCircle;
      FrameLayout thirdStageCircle = ViewBindings.findChildViewById(rootView, id);
      if (thirdStageCircle == null) {
        break missingId;
      }

      id = R.id.thirdStageDash;
      FrameLayout thirdStageDash = ViewBindings.findChildViewById(rootView, id);
      if (thirdStageDash == null) {
        break missingId;
      }

      id = R.id.thirdStageText;
      TextView thirdStageText = ViewBindings.findChildViewById(rootView, id);
      if (thirdStageText == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a root of any type other than ConstraintLayout ends in
      // ClassCastException rather than the missing-view error.
      return new ThreeStageIndicatorBinding((ConstraintLayout) rootView, firstStageCircle,
          firstStageDash, firstStageText, fourthStageCircle, fourthStageCircleText, fourthStageText,
          secondStageCircle, secondStageDash, secondStageText, thirdStageCircle, thirdStageDash,
          thirdStageText);
    }
    // getResourceName turns the int id into a readable name in package:type/entry form. For
    // example, if secondStageDash is absent while the seven lookups before it succeed, the message
    // ends with the name of R.id.secondStageDash, and no later view is checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
