/*
 * Carries one result of an SmbDownloadThread as a Runnable, choosing its effect by the action
 * code. Action 0 hands the thread's content and items to the request's source through onLoaded,
 * along with the request URL and priority. Actions 1 to 4 show an error or notice toast using the
 * thread's context. Any other code posts a Tagged event with id 25 and a ChunkRequest built from
 * the request URL and the silent flag; failures while posting are only printed.
 */
package download;

import android.widget.Toast;

import com.media.library.R;

import app.model.ChunkRequest;
import app.model.RemoteItem;
import app.model.Tagged;

public final class ResultNotifier implements Runnable {
  public final int action;
  public final SmbDownloadThread downloadThread;

  @Override
  public final void run() {
    switch(this.action) {
    case 0:
      RemoteItem request = this.downloadThread.request;
      request.source.onLoaded(this.downloadThread.content, null, this.downloadThread.items, null, request.getUrl(), this.downloadThread.request.priority);
      break;
    case 1:
      Toast.makeText(downloadThread.context, downloadThread.context.getResources().getString(R.string.downloading_error), Toast.LENGTH_LONG).show();
      break;
    case 2:
      Toast.makeText(downloadThread.context, downloadThread.context.getResources().getString(R.string.connecting_error), Toast.LENGTH_LONG).show();
      break;
    case 3:
      Toast.makeText(downloadThread.context, downloadThread.context.getResources().getString(R.string.file_not_exists), Toast.LENGTH_LONG).show();
      break;
    case 4:
      Toast.makeText(downloadThread.context, downloadThread.context.getResources().getString(R.string.file_exist), Toast.LENGTH_SHORT).show();
      break;
    default:
      try {
        // Reached for every code other than 0 to 4, including negative ones.
        org.greenrobot.eventbus.EventBus.getDefault().post(new Tagged(25,
            new ChunkRequest(downloadThread.request.getUrl(), downloadThread.silent)));
      }catch (Exception ee){
        ee.printStackTrace();
      }
    }

  }

  public ResultNotifier(SmbDownloadThread downloadThread, int action) {
    this.action = action;
    this.downloadThread = downloadThread;
  }
}
