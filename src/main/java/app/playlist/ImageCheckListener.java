/*
 * Keeps ImageSelectAdapter's single selectedPath in step with the checkbox of one row. Checking
 * the box records the row's path, shows it in the TextView held as selectionState.owner and
 * enables the Button held as selectionState.payload. Unchecking the row that holds the current
 * selection clears all three. Either change calls notifyDataSetChanged so that the other rows'
 * boxes are rebound against the new selection.
 */
package app.playlist;

public final class ImageCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {
   public final app.playlist.ImageSelectAdapter owner;
   public final app.model.FileEntry file;
   public final int position;

   public ImageCheckListener(app.playlist.ImageSelectAdapter owner, app.model.FileEntry file, int position) {
      super();
      this.owner = owner;
      this.file = file;
      this.position = position;
   }

   @Override
   public final void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
      app.playlist.ImageSelectAdapter adapter = this.owner;
      app.model.FileEntry entry = this.file;
      int itemPosition = this.position;

      // The path comes from the FileEntry captured when the row was bound, not from the list, so
      // checking always records that row's file.
      if(isChecked) {
         String path = entry.path;
         adapter.selectedPath = path;
         app.task.MultiTask state = adapter.selectionState;
         android.widget.TextView textView = (android.widget.TextView)state.owner;
         android.widget.Button button = (android.widget.Button)state.payload;
         int zero = app.download.ImagePickerDialog.ZERO;
         textView.setText(path);
         button.setEnabled(true);
         // The rebind unchecks whichever row was selected before, so at most one box stays
         // checked.
         adapter.notifyDataSetChanged();
      }
      else if(adapter.selectedPath.equals(adapter.files.get(itemPosition).path)) {
         adapter.selectedPath = "";
         app.task.MultiTask state = adapter.selectionState;
         android.widget.TextView textView = (android.widget.TextView)state.owner;
         android.widget.Button button = (android.widget.Button)state.payload;
         int zero = app.download.ImagePickerDialog.ZERO;
         textView.setText("");
         button.setEnabled(false);
         adapter.notifyDataSetChanged();
      }
   }
}
