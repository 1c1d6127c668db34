package download;

import android.widget.Toast;

import com.media.library.R;

/**
 * Posted to the joiner's main-looper handler, since toasts are shown from there.
 */
public final class ToastPoster implements Runnable {
        public final int type;
        public final FileJoiner joiner;

        public ToastPoster(FileJoiner joiner, int type) {
            this.type = type;
            this.joiner = joiner;
        }

        @Override
		public final void run() {
			switch (type) {
			// The joined size did not reach the expected size
			case 0:
				Toast.makeText(joiner.context, joiner.context.getResources().getString(R.string.join_not_successfully), Toast.LENGTH_LONG).show();
				break;
			// The parts found do not cover the expected size
			case 1:
				Toast.makeText(joiner.context, joiner.context.getResources().getString(R.string.no_parts_to_join), Toast.LENGTH_LONG).show();
				break;
			// No valid first part was found
			case 2:
				Toast.makeText(joiner.context, joiner.context.getResources().getString(R.string.first_part_not_found), Toast.LENGTH_LONG).show();
				break;
			// The folder with the parts could not be listed
			case 3:
				Toast.makeText(joiner.context, joiner.context.getResources().getString(R.string.no_parts_to_join), Toast.LENGTH_LONG).show();
				break;
			// The target file already exists
			case 4:
				Toast.makeText(joiner.context, joiner.context.getResources().getString(R.string.file_exist), Toast.LENGTH_SHORT).show();
				break;
			// Any other type, which FileJoiner posts as 5, sends a chunk request for filePath
			// instead of a toast.
			default:
				joiner.sendToast();
			}
		}
}
