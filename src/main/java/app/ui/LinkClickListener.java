/*
 * Handles links on an AccountOptionsFragment, with type choosing the action. Types 0 and 1 each
 * open a fixed web address through an ACTION_VIEW intent, and any other type only hides the
 * keyboard. If startActivity throws, for example because no app can open the link, the error
 * becomes a short toast instead of a crash.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.media.library.R;

public final class LinkClickListener implements View.OnClickListener {
    public final AccountOptionsFragment owner;
    public final int type;

    public LinkClickListener(AccountOptionsFragment owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (type == 0) {
            // Only the address differs between types 0 and 1; the intent and the error handling
            // are identical.
            Fragment owner = this.owner;
            String url = "https://mega.nz/";
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            try {
                owner.startActivity(intent);
            } catch (Exception openError) {
                Toast.makeText(owner.getActivity(), owner.getActivity().getResources().getString(R.string.error_link_open), Toast.LENGTH_SHORT).show();
            }

        } else if (type == 1) {
            Fragment owner = this.owner;
            String url = "https://www.last.fm/";
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            try {
                owner.startActivity(intent);
            } catch (Exception openError) {
                Toast.makeText(owner.getActivity(), owner.getActivity().getResources().getString(R.string.error_link_open), Toast.LENGTH_SHORT).show();
            }
        } else {
            // hideKeyboard is reached through the owner's BaseFragment type.
            BaseFragment owner = this.owner;
            owner.hideKeyboard();
        }
    }
}
