/*
 * Binds each work-circle article into a recycled row and wires every tappable part to the single
 * OnCircleItemClickListener. Each tap passes the article's index and, for files and replies, the
 * index inside that article. Pictures, files and replies are rebuilt on each bind, so nothing from
 * an earlier article stays on a recycled row. Paging and the footer come from
 * BaseLoadingRecylerAdapter; no head rows are declared, so bind positions equal indexes into
 * datas.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welmerex.mos.workgroup.model.WorkGroupArticleReplayinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.gzgas.mobileark.R;

import java.util.ArrayList;

/**
 * The article rows of the work circle: author, circle, subject and text, pictures or video,
 * place, files, likes and replies; each part tells the OnCircleItemClickListener when tapped.
 */
public class CircleListAdapter extends BaseLoadingRecylerAdapter {

	/** What a tap on a part of an article row asks for (positions count articles). */
	public interface OnCircleItemClickListener {
		void onCircleFromClick(View v, int position);

		void onMoreClick(View v, int position);

		void onCommentCountClick(View v, int position, int offset);

		void onLikesCountClick(View v, int position);

		void onLocationClick(View v, int position);

		void onCommentClick(View v, int position, int commentPosition);

		void onCommentFromClick(View v, int position, int commentPosition);

		void onCommentToClick(View v, int position, int commentPosition);

		void onPlayVieoClick(View v, String shortViewPath, int position);

		void onHeadClick(View v, int position);

		void onShareClick(View v, int position);

		void onHtmlShareClick(View v, int position);

		void onFileClick(View v, int position, int filePosition);
	}

	protected final Context mContext;
	/**
	 * One shared loader. The options cache pictures in memory and on disk and show the placeholder
	 * while a picture loads.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.mobark_circle_zhanwie).build();
	private ArrayList<WorkGroupArticleinfo> datas = new ArrayList<WorkGroupArticleinfo>();
	private boolean isShowCircleTop = true;
	private OnCircleItemClickListener listener;

	public CircleListAdapter(Context context) {
		this.mContext = context;
	}

	public void setdatas(ArrayList<WorkGroupArticleinfo> datas) {
		// The list is kept by reference and must not be null, since getRealItemCount reads its
		// size.
		this.datas = datas;
		notifyDataSetChanged();
	}

	/** Whether a pinned article shows its "top" mark (only inside one circle). */
	public void setIsShowCircleTop(boolean show) {
		// Nothing is redrawn here, so the flag applies to rows bound after the call.
		this.isShowCircleTop = show;
	}

	public void setOnCircleItemClickListener(OnCircleItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getRealItemCount() {
		return datas.size();
	}

	/**
	 * Looks up the row's views once, so binding does not search the layout again.
	 */
	static class ArticleHolder extends RecyclerView.ViewHolder {
		final ImageView head;
		final TextView name, from, top, subject, content, location, likes, comments, more, video;
		final GridView images;
		final LinearLayout files, replies;

		ArticleHolder(View v) {
			super(v);
			head = (ImageView) v.findViewById(R.id.wc_article_head);
			name = (TextView) v.findViewById(R.id.wc_article_name);
			from = (TextView) v.findViewById(R.id.wc_article_from);
			top = (TextView) v.findViewById(R.id.wc_article_top);
			subject = (TextView) v.findViewById(R.id.wc_article_subject);
			content = (TextView) v.findViewById(R.id.wc_article_content);
			images = (GridView) v.findViewById(R.id.wc_article_images);
			video = (TextView) v.findViewById(R.id.wc_article_video);
			location = (TextView) v.findViewById(R.id.wc_article_location);
			files = (LinearLayout) v.findViewById(R.id.wc_article_files);
			likes = (TextView) v.findViewById(R.id.wc_article_likes);
			comments = (TextView) v.findViewById(R.id.wc_article_comments);
			more = (TextView) v.findViewById(R.id.wc_article_more);
			replies = (LinearLayout) v.findViewById(R.id.wc_article_replies);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
		return new ArticleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wc_item_circle_article,
				parent, false));
	}

	/**
	 * Picks the nickname when asked for and present, then the real name, then the user id, then
	 * empty. With nickName "n1", name "n2" and nickname false, the result is "n2"; with both names
	 * empty and userid null, the result is "".
	 */
	private static String nameOf(WorkGroupPersoninfo p, boolean nickname) {
		if (nickname && !TextUtils.isEmpty(p.nickName)) {
			return p.nickName;
		}
		return TextUtils.isEmpty(p.name) ? (p.userid == null ? "" : p.userid) : p.name;
	}

	@Override
	public void onBindRealViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final ArticleHolder h = (ArticleHolder) holder;
		final WorkGroupArticleinfo a = datas.get(position);
		WorkGroupPersoninfo author = a.getAuthor_id();
		// Articles posted with privacy option "1" show the author's nickname.
		h.name.setText(nameOf(author, "1".equals(a.articlePrivacyOptions)));
		if (!TextUtils.isEmpty(author.photo)) {
			imageLoader.displayImage(author.photo, h.head, options);
		} else {
			// Cancelling first keeps an earlier load started for this recycled view from replacing
			// the placeholder.
			imageLoader.cancelDisplayTask(h.head);
			h.head.setImageResource(R.drawable.mobark_circle_zhanwie);
		}
		h.from.setText(a.groupName == null ? "" : a.groupName);
		// The top mark needs both the adapter flag and the article's top value "1".
		h.top.setVisibility(isShowCircleTop && "1".equals(a.top) ? View.VISIBLE : View.GONE);
		h.subject.setText(a.subject == null ? "" : a.subject);
		h.content.setText(a.content == null ? "" : a.content);
		// Types "2", "5", "7" and "9" carry pictures, but a type without urls shows no grid. A
		// fresh image adapter is made on every bind.
		boolean pictures = ("2".equals(a.type) || "5".equals(a.type) || "7".equals(a.type) || "9".equals(a.type))
				&& a.urlslist.size() > 0;
		h.images.setVisibility(pictures ? View.VISIBLE : View.GONE);
		if (pictures) {
			CircleListImageAdapter imageAdapter = new CircleListImageAdapter(mContext);
			imageAdapter.setData(a.urlslist);
			h.images.setAdapter(imageAdapter);
		}
		// Types "3" and "6" carry a video, shown only when its path is set; that path is what
		// onPlayVieoClick receives.
		boolean video = ("3".equals(a.type) || "6".equals(a.type)) && !TextUtils.isEmpty(a.video);
		h.video.setVisibility(video ? View.VISIBLE : View.GONE);
		h.location.setVisibility(TextUtils.isEmpty(a.location) ? View.GONE : View.VISIBLE);
		h.location.setText(a.location == null ? "" : a.location);
		// Counts arrive as text, and a missing one shows "0". A liked value of "1" puts the likes
		// view into its selected state.
		h.likes.setText(a.likes == null ? "0" : a.likes);
		h.likes.setSelected("1".equals(a.liked));
		h.comments.setText(a.reply == null ? "0" : a.reply);
		// Emptied first because a recycled row still holds the previous article's file views.
		h.files.removeAllViews();
		for (int i = 0; i < a.attchlist.size(); i++) {
			// Copied into a final variable so each file's click reports its own index within
			// attchlist.
			final int filePosition = i;
			TextView file = new TextView(mContext);
			file.setText(a.attchlist.get(i).getDocumentname());
			file.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onFileClick(v, position, filePosition);
					}
				}
			});
			h.files.addView(file);
		}
		// Same reset for replies; each reply line carries its index in
		// workGroupArticleReplayinfos.
		h.replies.removeAllViews();
		for (int i = 0; i < a.workGroupArticleReplayinfos.size(); i++) {
			h.replies.addView(replyLine(a.workGroupArticleReplayinfos.get(i), position, i));
		}
		// The handlers below call the listener without a null check, so they are only set once one
		// exists. The file and reply handlers above check for null at click time instead.
		if (listener == null) {
			return;
		}
		h.head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onHeadClick(v, position);
			}
		});
		h.from.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCircleFromClick(v, position);
			}
		});
		h.more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onMoreClick(v, position);
			}
		});
		h.likes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onLikesCountClick(v, position);
			}
		});
		h.comments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The offset passed is the row's bottom edge, in its parent's pixels.
				listener.onCommentCountClick(v, position, h.itemView.getBottom());
			}
		});
		h.location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onLocationClick(v, position);
			}
		});
		h.video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// a is captured at bind time, so the path is that of the article this row last
				// showed.
				listener.onPlayVieoClick(v, a.video, position);
			}
		});
	}

	/** One reply: "from: text" or "from → to: text"; the names and the line answer taps. */
	private View replyLine(WorkGroupArticleReplayinfo r, final int position, final int commentPosition) {
		LinearLayout line = new LinearLayout(mContext);
		TextView from = new TextView(mContext);
		// The replier's name follows nicknameReply "1" the same way an article's author follows
		// its privacy option.
		from.setText(nameOf(r.getRuid(), "1".equals(r.nicknameReply)));
		line.addView(from);
		// The "to" part appears only when the original author's user id is non-empty. Its name
		// follows that reply's originalNicknameReply flag.
		if (r.getOuid().userid != null && r.getOuid().userid.length() > 0) {
			TextView to = new TextView(mContext);
			to.setText(" → " + nameOf(r.getOuid(), "1".equals(r.originalNicknameReply)));
			to.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onCommentToClick(v, position, commentPosition);
					}
				}
			});
			line.addView(to);
		}
		TextView text = new TextView(mContext);
		text.setText(": " + (r.rpcontent == null ? "" : r.rpcontent));
		line.addView(text);
		// Taps on the name views go to their own handlers. Taps elsewhere on the line, including
		// on the text view, which has no handler, reach the line's handler.
		from.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCommentFromClick(v, position, commentPosition);
				}
			}
		});
		line.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCommentClick(v, position, commentPosition);
				}
			}
		});
		return line;
	}
}
