/*
 * Binds TocReportItem records to report rows showing portrait, nickname, report time and the
 * report text after emoji conversion. The adapter is also the click listener for each portrait.
 * getView puts the row's item in the portrait's tag, and onClick reads it back. goDiscuss then
 * opens the signed-in user's own person-centre screen or another user's centre. The choice depends
 * on whether the item's user id equals the current user's id.
 */
package com.solnorel.android.nightclub.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.PersonalCenterActivity_;
import com.solnorel.android.nightclub.activity.personcenter.MyPersonCenterActivity_;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.utils.EmojiParser;
import com.solnorel.android.nightclub.utils.ParseEmojiMsgUtil;
import com.solnorel.android.nightclub.webapi.entity.TocDetailItemEntity;
import com.solnorel.android.nightclub.widget.CircleImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TocDetailReportAdapter extends ArrayAdapter<TocDetailItemEntity.TocReportItem> implements View.OnClickListener{
	private static Logger logger = LoggerFactory.getLogger(TocDetailReportAdapter.class);

	private LayoutInflater inflater;
    private Context mContext;
    private String mData;
    private View.OnClickListener onClickListener;
	/**
	 * Filled from the AppManager singleton on each portrait click in goDiscuss.
	 */
	private AppManager app;
	
	public TocDetailReportAdapter(Context context) {
		super(context, R.layout.layout_toc_detail_report_item);
		this.mContext = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		logger.debug("TocDetailReportAdapter");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unnecessary
		// calls
		// to findViewById() on each row.
		ViewHolder holder;

		// When convertView is not null, we can reuse it directly, there is no
		// need
		// to reinflate it. We only inflate a new View when the convertView
		// supplied
		// by ListView is null.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_toc_detail_report_item, parent, false);

			// Creates a ViewHolder and store references to the children
			// views
			// we want to bind data to.
			holder = new ViewHolder();
			holder.mCimgHead = (CircleImageView) convertView.findViewById(R.id.img_head);
			holder.mtvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.mTvDescription = (TextView) convertView.findViewById(R.id.tv_description);
			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextViews.
			holder = (ViewHolder) convertView.getTag();
		}

		// update view holder
		TocDetailItemEntity.TocReportItem item = getItem(position);

		// Starts from the boy portrait and border; BOY and GRIL pick their own pair, and any other
		// sex value keeps the boy defaults.
		int sexImgResid = R.drawable.icon_default_portrait_boy;
        int borderColor = getContext().getResources().getColor(R.color.head_border_boy);
        if (item.getSex() == AppUser.Sex.BOY) {
        	sexImgResid = R.drawable.icon_default_portrait_boy;
        	borderColor  = getContext().getResources().getColor(R.color.head_border_boy);
        } else if (item.getSex() == AppUser.Sex.GRIL) {
        	sexImgResid = R.drawable.icon_default_portrait_gril;
        	borderColor  = getContext().getResources().getColor(R.color.head_border_gril);
        }

        // The placeholder goes on before loading, so a recycled row does not show the previous
        // user's photo while the new one loads.
        holder.mCimgHead.setImageResource(sexImgResid);
        holder.mCimgHead.setBorderColor(borderColor);
        if (!TextUtils.isEmpty(item.getPhotoUrl())) {
        	ImageLoader.getInstance().displayImage(item.getPhotoUrl(), holder.mCimgHead);
        } else {
        	// Cancelling here stops a load still pending for the recycled view from landing on
        	// this row.
        	ImageLoader.getInstance().cancelDisplayTask(holder.mCimgHead);
        }
        
        
        // The tag is reset on every bind, so a recycled portrait always carries the item now shown
        // in its row.
        holder.mCimgHead.setOnClickListener(this);
        holder.mCimgHead.setTag(item);
        
        holder.mTvTime.setText(item.getReportTime());
        
        holder.mtvName.setText(item.getNickName());
        // Null or empty report content shows a fixed placeholder line instead.
        if(TextUtils.isEmpty(item.getReportContent())){
        	holder.mTvDescription.setText("不知道是久伴我还是酒伴我！");
        }else{
        	CharSequence cs = item.getReportContent();
			
			 String msgStr = ParseEmojiMsgUtil.convertToMsg(cs, mContext);


			System.out.println("msgStr:" + msgStr);

			// EmojiParser turns the raw content into a string, from which getExpressionString
			// builds the spannable shown for now.
			String unicode=EmojiParser.getInstance(mContext).parseEmoji(item.getReportContent());
			System.out.println("unicode:"+unicode);
			SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(mContext, unicode);
			System.out.println("spannableString:"+spannableString);
			holder.mTvDescription.setText(spannableString);
			// Reads the spannable back from the TextView and converts it to message form for the
			// log output that follows.
			msgStr = ParseEmojiMsgUtil.convertToMsg(holder.mTvDescription.getText(), mContext);
			
			System.out.println("newmsgStr:" + msgStr);
			
			String unicode2=EmojiParser.getInstance(mContext).parseEmoji(item.getReportContent());
			SpannableString spannableString2 = ParseEmojiMsgUtil.getExpressionString(mContext, unicode2);
			unicode2=EmojiParser.ChangeString(unicode2);
			
			// The text from ChangeString replaces the spannable set above, so this is what the row
			// finally shows.
			holder.mTvDescription.setText(unicode2);
			
        }
        
        return convertView;
	}
	
	private static class ViewHolder {
        CircleImageView mCimgHead;
        TextView mtvName;
        TextView mTvTime;
        TextView mTvDescription;
    }
	
	public void setDataSet(String data) {
		mData=data;
		
	}
	
	@Override
	public void onClick(View v) {
		// The tag is the TocReportItem stored in getView; a null tag passes through as null and
		// goDiscuss ignores it.
		TocDetailItemEntity.TocReportItem entity = (TocDetailItemEntity.TocReportItem)v.getTag();
		goDiscuss(entity);
	}
	private void goDiscuss(final TocDetailItemEntity.TocReportItem e) {

		// Does nothing without an entity or a signed-in user.
		if (e != null && AppManager.getInstance().hasLoginedUser()) {
			app = AppManager.getInstance();
			long userid=e.getUserId();
			Log.d("d","userid"+userid);
			// Matching ids open the own person-centre screen, otherwise another user's centre.
			// Either way the id goes in the inviteUserId extra, so current user 42 tapping a row
			// with id 42 gets the own screen.
			if(app.getCurrentUser().getUserId()==userid){
                Intent intent = new Intent(getContext(), MyPersonCenterActivity_.class);
			    intent.putExtra("inviteUserId", userid);
			    getContext().startActivity(intent);
			}else{
				Intent intent = new Intent(getContext(), PersonalCenterActivity_.class);
    			intent.putExtra("inviteUserId", userid);
    			getContext().startActivity(intent);
				
			}
			
			
			
		}
	}
	
	/**
	 * Only stores the listener; portrait clicks are still handled by this adapter's own onClick.
	 */
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener=onClickListener;
	}

}
