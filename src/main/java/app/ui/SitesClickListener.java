/*
 * Dispatches a click to one of the site editor fragment's actions, chosen by the number given at
 * construction: saving, adding a row, removing the last row, hiding the keyboard or offering
 * recommended sites. Removing keeps the fragment's sites list and its list layout in step by
 * dropping the last entry of each. The recommendation action builds a fixed list of name and
 * address pairs, drops those whose address already appears among the fragment's sites, and either
 * toasts that all are added or opens a dialog whose choices go back through a callback bound to
 * the fragment.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.media.library.R;
import com.media.library.models.Site;

import app.download.AddRecommendationsDialog;
import app.media2.MultiCallback;
import app.model.StringPair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public final class SitesClickListener implements View.OnClickListener {

	/**
	 * Picks the branch in onClick: 0 to 3 map to fixed actions, and any other value, negative or
	 * larger, falls through to the recommendations branch.
	 */
	public final int action;
	public final SiteEditorFragment fragment;

	public SitesClickListener(SiteEditorFragment fragment, int action) {
		this.action = action;
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		switch (action) {
			//SAVE_SITES
			case 0:
				fragment.saveSites();
				break;
			//ADD_SITE
			case 1:
				fragment.addSiteRow(null);
				break;
			//REMOVE_SITE
			case 2:
				// The empty check keeps size() - 1 from becoming -1. The removal relies on the
				// layout's last child being the row of the last site, so both must grow and shrink
				// together for the matching row to go.
				if (!fragment.sites.isEmpty()) {
					fragment.sites.remove(fragment.sites.size() - 1);
					LinearLayout listLayout = fragment.listLayout;
					listLayout.removeViewAt(listLayout.getChildCount() - 1);
				}
				break;
			//HIDE_KEYBOARD
			case 3:
				fragment.hideKeyboard();
				break;
			//ADD_RECOMMENDATIONS
			default:
				// Each pair holds a display name and an address, and only the address, read
				// through the path field, takes part in the duplicate check. Copying Arrays.asList
				// into an ArrayList is what allows iterator removal below, since the fixed-size
				// list from asList rejects remove. The list holds 11 pairs.
				ArrayList<StringPair> list = new ArrayList<>(Arrays.asList(
						new StringPair("Demo-site.example IndexOf", "http://demo-site.example/res/"),
						new StringPair("Demo-site.example FTP", "ftp://demo-site.example/"),
						new StringPair("Demo-site.example Torrent", "magnet:?xt=urn:dhtih:2eca33042b12488c06d3bc80476ffd6f171720c1add938a89b7cb81d6b8e8465&st=MediaLibrary&tr=udp%3A%2F%2Ftracker.altrosky.nl%3A6969%2Fannounce&tr=udp%3A%2F%2Fconcen.org%3A6969%2Fannounce&tr=http%3A%2F%2Ftrackme.theom.nz%3A80%2Fannounce&tr=udp%3A%2F%2Ftracker.tiny-vps.com%3A6969%2Fannounce&tr=http%3A%2F%2Ft.overflow.biz%3A6969%2Fannounce&tr=udp%3A%2F%2Ftracker.dler.org%3A6969%2Fannounce&tr=udp%3A%2F%2Fu.wwwww.wtf%3A1%2Fannounce&tr=udp%3A%2F%2Fopen.tracker.cl%3A1337%2Fannounce&tr=udp%3A%2F%2Ftracker.zemoj.com%3A6969%2Fannounce&tr=udp%3A%2F%2Fretracker.sevstar.net%3A2710%2Fannounce&tr=udp%3A%2F%2Ftracker4.itzmx.com%3A2710%2Fannounce&tr=http%3A%2F%2Ft.acg.rip%3A6699%2Fannounce&tr=udp%3A%2F%2Ftr.cili001.com%3A8070%2Fannounce&tr=udp%3A%2F%2Ftr.bangumi.moe%3A6969%2Fannounce&tr=udp%3A%2F%2Fexplodie.org%3A6969%2Fannounce&tr=udp%3A%2F%2Fretracker.lanta-net.ru%3A2710%2Fannounce&tr=udp%3A%2F%2Ftracker.zerobytes.xyz%3A1337%2Fannounce&tr=udp%3A%2F%2Ftracker.0x.tf%3A6969%2Fannounce&tr=udp%3A%2F%2Ftracker.ddunlimited.net%3A6969%2Fannounce&tr=udp%3A%2F%2Fipv4.tracker.harry.lu%3A80%2Fannounce&tr=https%3A%2F%2F1337.abcvg.info%3A443%2Fannounce&tr=udp%3A%2F%2Ffe.dealclub.de%3A6969%2Fannounce&tr=https%3A%2F%2Ftracker.madassnews.net%3A443%2Fannounce&tr=http%3A%2F%2Fvps02.net.orel.ru%3A80%2Fannounce&tr=udp%3A%2F%2Finferno.demonoid.is%3A3391%2Fannounce&tr=udp%3A%2F%2Fretracker.netbynet.ru%3A2710%2Fannounce&tr=udp%3A%2F%2Fwww.torrent.eu.org%3A451%2Fannounce&tr=udp%3A%2F%2Fmovies.zsw.ca%3A6969%2Fannounce&tr=http%3A%2F%2Ffxtt.ru%3A80%2Fannounce&tr=http%3A%2F%2Ftr.cili001.com%3A8070%2Fannounce&tr=https%3A%2F%2Ftracker.tamersunion.org%3A443%2Fannounce&tr=udp%3A%2F%2Fbt2.archive.org%3A6969%2Fannounce&tr=udp%3A%2F%2Fudp-tracker.shittyurl.org%3A6969%2Fannounce&tr=udp%3A%2F%2Ftracker.moeking.me%3A6969%2Fannounce&tr=udp%3A%2F%2Ftracker.theoks.net%3A6969%2Fannounce&tr=http%3A%2F%2Fbt.okmp3.ru%3A2710%2Fannounce&tr=udp%3A%2F%2Fdiscord.heihachi.pw%3A6969%2Fannounce&tr=https%3A%2F%2Ftrackme.theom.nz%3A443%2Fannounce&tr=udp%3A%2F%2Ftracker.fatkhoala.org%3A13710%2Fannounce&tr=udp%3A%2F%2Ftracker.srv00.com%3A6969%2Fannounce&tr=udp%3A%2F%2Ftr2.ysagin.top%3A2710%2Fannounce&tr=https%3A%2F%2Fw.wwwww.wtf%3A443%2Fannounce&tr=udp%3A%2F%2Fcamera.lei001.com%3A6969%2Fannounce&tr=https%3A%2F%2Ftracker.foreverpirates.co%3A443%2Fannounce&tr=udp%3A%2F%2Ftracker.bitsearch.to%3A1337%2Fannounce&tr=http%3A%2F%2Ftracker.zerobytes.xyz%3A1337%2Fannounce&tr=udp%3A%2F%2F6ahddutb1ucc3cp.ru%3A6969%2Fannounce&tr=udp%3A%2F%2Ftracker2.dler.org%3A80%2Fannounce&tr=udp%3A%2F%2Fjeremylee.sh%3A6969%2Fannounce&tr=udp%3A%2F%2Ftracker.opentrackr.org%3A1337%2Fannounce&tr=udp%3A%2F%2Fpublic.tracker.vraphim.com%3A6969%2Fannounce&tr=udp%3A%2F%2Ftracker0.ufibox.com%3A6969%2Fannounce&tr=https%3A%2F%2Ftracker.nanoha.org%3A443%2Fannounce&tr=udp%3A%2F%2Ftracker.monitorit4.me%3A6969%2Fannounce&tr=udp%3A%2F%2Fvibe.sleepyinternetfun.xyz%3A1738%2Fannounce&tr=http%3A%2F%2Ftracker4.itzmx.com%3A2710%2Fannounce&tr=http%3A%2F%2Fopenbittorrent.com%3A80%2Fannounce&tr=udp%3A%2F%2Ftracker.lelux.fi%3A6969%2Fannounce&tr=https%3A%2F%2Ftracker.lelux.fi%3A443%2Fannounce&tr=udp%3A%2F%2Ftracker.loadbt.com%3A6969%2Fannounce&tr=http%3A%2F%2Ftracker.dler.org%3A6969%2Fannounce&tr=udp%3A%2F%2Fexodus.desync.com%3A6969%2Fannounce&tr=udp%3A%2F%2Fopen.publictracker.xyz%3A6969%2Fannounce&tr=http%3A%2F%2Ftorrenttracker.nwc.acsalaska.net%3A6969%2Fannounce&tr=udp%3A%2F%2Ftracker.torrent.eu.org%3A451%2Fannounce&tr=udp%3A%2F%2Fengplus.ru%3A6969%2Fannounce&tr=udp%3A%2F%2Fbubu.mapfactor.com%3A6969%2Fannounce&tr=udp%3A%2F%2Fmts.tvbit.co%3A6969%2Fannounce&tr=udp%3A%2F%2Ftracker.pomf.se%3A80%2Fannounce&tr=udp%3A%2F%2Ftracker.openbittorrent.com%3A6969%2Fannounce&tr=http%3A%2F%2Ftk.nvacg.org%3A3333%2Fannounce&tr=udp%3A%2F%2Fadmin.videoenpoche.info%3A6969%2Fannounce&tr=https%3A%2F%2Ftracker.iriseden.fr%3A443%2Fannounce&tr=udp%3A%2F%2Fabufinzio.monocul.us%3A6969%2Fannounce&tr=udp%3A%2F%2Fbt1.archive.org%3A6969%2Fannounce&tr=udp%3A%2F%2Ftracker1.bt.moack.co.kr%3A80%2Fannounce&tr=udp%3A%2F%2Ftracker.blacksparrowmedia.net%3A6969%2Fannounce&tr=udp%3A%2F%2Fopentor.org%3A2710%2Fannounce&tr=http%3A%2F%2Fp4p.arenabg.com%3A1337%2Fannounce&tr=udp%3A%2F%2Fbclearning.top%3A6969%2Fannounce&tr=udp%3A%2F%2Fcutiegirl.ru%3A6969%2Fannounce&tr=udp%3A%2F%2Ftracker.filemail.com%3A6969%2Fannounce&tr=udp%3A%2F%2Fmail.realliferpg.de%3A6969%2Fannounce&tr=http%3A%2F%2Ftracker.bt4g.com%3A2095%2Fannounce&tr=udp%3A%2F%2Ftracker.ololosh.space%3A6969%2Fannounce&tr=http%3A%2F%2Fopen.acgnxtracker.com%3A80%2Fannounce&tr=http%3A%2F%2Fretracker.sevstar.net%3A2710%2Fannounce&tr=http%3A%2F%2Fpow7.com%3A80%2Fannounce&tr=https%3A%2F%2Ftracker.nitrix.me%3A443%2Fannounce&tr=http%3A%2F%2Ftracker.opentrackr.org%3A1337%2Fannounce&tr=udp%3A%2F%2Ftracker.leech.ie%3A1337%2Fannounce&tr=http%3A%2F%2Ftracker1.bt.moack.co.kr%3A80%2Fannounce&tr=udp%3A%2F%2Fpublic.publictracker.xyz%3A6969%2Fannounce&tr=http%3A%2F%2F1337.abcvg.info%3A80%2Fannounce&tr=udp%3A%2F%2Ftracker.jordan.im%3A6969%2Fannounce&tr=http%3A%2F%2Fopen.acgtracker.com%3A1096%2Fannounce&tr=udp%3A%2F%2F9.rarbg.com%3A2810%2Fannounce&tr=http%3A%2F%2Fh4.trakx.nibba.trade%3A80%2Fannounce&tr=http%3A%2F%2Ftracker.lelux.fi%3A80%2Fannounce&tr=http%3A%2F%2Ftracker.noobsubs.net%3A80%2Fannounce&tr=http%3A%2F%2Ftracker.files.fm%3A6969%2Fannounce&tr=http%3A%2F%2Ftracker.loadbt.com%3A6969%2Fannounce&tr=udp%3A%2F%2Fopen.stealth.si%3A80%2Fannounce&tr=http%3A%2F%2Ft.nyaatracker.com%3A80%2Fannounce&tr=https%3A%2F%2Ftracker.lilithraws.cf%3A443%2Fannounce&tr=http%3A%2F%2Ftracker2.dler.org%3A80%2Fannounce&tr=https%3A%2F%2Ftr.torland.ga%3A443%2Fannounce&tr=http%3A%2F%2Ftracker.openbittorrent.com%3A80%2Fannounce&tr=udp%3A%2F%2Fcode2chicken.nl%3A6969%2Fannounce&tr=http%3A%2F%2Ftracker.moeking.me%3A6969%2Fannounce&tr=http%3A%2F%2Frt.optizone.ru%3A80%2Fannounce&tr=udp%3A%2F%2Ftracker.haynet.io%3A6969%2Fannounce&tr=https%3A%2F%2Ftracker.kuroy.me%3A443%2Fannounce"),
						new StringPair("Lostilm.TV", "https://www.lostfilmtv5.site/rss.xml"),
						new StringPair("RBC.RU", "https://rssexport.rbc.ru/rbcnews/news/30/full.rss"),
						new StringPair("Radio-T", "https://radio-t.com/podcast.rss"),
						new StringPair("Radio-T Archive", "https://radio-t.com/podcast-archives.rss"),
						new StringPair("RSS Torrent.ru 679", "http://ru.rss-torrent.ru/upload/rss/679.xml"),
						new StringPair("OpenNet.Ru", "https://www.opennet.ru/opennews/opennews_all_utf.rss"),
						new StringPair("Peertube.rtnkv.cloud", "https://peertube.rtnkv.cloud/feeds/videos.xml?sort=-trending"),
						new StringPair("Rutracker.org", "http://feed.rutracker.cc/atom/f/0.atom")
				));
				//убираем рекомендации, которые уже есть в списке сайтов
				for (Site s : fragment.sites) {
					// Removal goes through the iterator, because calling list.remove inside this
					// loop would throw ConcurrentModificationException. Each saved site is
					// compared with every remaining pair, so the work is sites times pairs, at
					// most 11 pairs per site.
					for (Iterator<StringPair> iterator = list.iterator(); iterator.hasNext(); ) {
						StringPair sp = iterator.next();
						// The match is exact and case-sensitive, so an address that differs only
						// by a trailing slash or letter case is still offered.
						if (s.getUrl().equals(sp.path)) {
							iterator.remove();
						}
					}
				}
				// An empty list means every recommended address is already among the sites, so no
				// dialog is built.
				if (list.isEmpty()) {
					Toast.makeText(fragment.getContext(), R.string.all_recommendations_added, Toast.LENGTH_LONG).show();
				} else {
					// The callback wraps the fragment so the dialog's choices reach it, and
					// setting the target fragment with request code 0 links the dialog to the same
					// fragment.
					MultiCallback callback = new MultiCallback(fragment);
					final AddRecommendationsDialog dialog = new AddRecommendationsDialog(list, callback);
					dialog.setTargetFragment(fragment, 0);
					// getParentFragmentManager throws IllegalStateException when the fragment is
					// not attached to a fragment manager, so this branch needs the fragment
					// attached at click time.
					dialog.show(fragment.getParentFragmentManager(), "addRecommendationsDialog");
				}
				break;
		}
	}
}
