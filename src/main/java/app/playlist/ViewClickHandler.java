/*
 * A click listener whose action depends on which constructor built it. Each constructor stores a
 * kind number together with a target of one type, and onClick casts the target back by that kind.
 * A Spinner is opened through performClick, and a PriorityDialog has its dialog dismissed. The
 * folder and image pickers are dismissed, and a PlayOptionsFragment hides the keyboard. A
 * ClickTarget receives the clicked view's tag.
 */
package app.playlist;

public final class ViewClickHandler implements android.view.View.OnClickListener {
   public final int kind;
   public final Object target;

   public ViewClickHandler(android.widget.Spinner target) {
      super();
      this.kind = 0;
      this.target = target;
   }

   public ViewClickHandler(app.download.PriorityDialog target) {
      super();
      this.kind = 1;
      this.target = target;
   }

   public ViewClickHandler(app.download.FolderPickerDialog target) {
      super();
      this.kind = 2;
      this.target = target;
   }

   public ViewClickHandler(app.download.ImagePickerDialog target) {
      super();
      this.kind = 3;
      this.target = target;
   }

   public ViewClickHandler(app.ui.PlayOptionsFragment target) {
      super();
      this.kind = 4;
      this.target = target;
   }

   public ViewClickHandler(app.view.ClickTarget target) {
      super();
      this.kind = 5;
      this.target = target;
   }

   @Override
   public final void onClick(android.view.View v) {
      // The kind and the target's type are always set together in a constructor, so each cast here
      // matches the stored object.
      switch (this.kind) {
      case 0:
         android.widget.Spinner target = (android.widget.Spinner)this.target;
         // performClick opens the spinner as if it had been tapped, which is how
         // FilePriorityAdapter lets a tap on a name open its spinner.
         target.performClick();
         break;
      case 1:
         app.download.PriorityDialog fragment = (app.download.PriorityDialog)this.target;
         int defaultStyle = app.download.PriorityDialog.DEFAULT_STYLE;
         // Dismisses the Dialog the fragment holds, which must exist when the click happens.
         fragment.getDialog().dismiss();
         break;
      case 2:
         app.download.FolderPickerDialog folderPicker = (app.download.FolderPickerDialog)this.target;
         int initMarker = app.download.FolderPickerDialog.INIT_MARKER;
         folderPicker.dismiss();
         break;
      case 3:
         app.download.ImagePickerDialog imagePicker = (app.download.ImagePickerDialog)this.target;
         int zero = app.download.ImagePickerDialog.ZERO;
         imagePicker.dismiss();
         break;
      case 4:
         app.ui.PlayOptionsFragment playOptions = (app.ui.PlayOptionsFragment)this.target;
         int noSelection = app.ui.PlayOptionsFragment.NO_SELECTION;
         playOptions.hideKeyboard();
         break;
      default:
         app.view.ClickTarget clickTarget = (app.view.ClickTarget)this.target;
         // The clicked view's tag is passed, not the view, so the tag must be set on the view this
         // listener is attached to.
         int marker = app.view.ClickTarget.MARKER;
         ((app.view.ClickTarget)clickTarget).handleTag(v.getTag());
      }
   }
}
