/*
 * Renders a profile as a list whose rows follow the cellTypes list in order. Each CellType maps to
 * one of three layouts: PHOTO gets the header with photo, name, occupation and buttons; GALLERY
 * gets a grid fed by PGalleryCellAdapter; every other type gets a title and value pair built by
 * title and value from the ProfileInfo. isContact decides whether the header shows edit and help
 * or the follow button, and is passed to the name and occupation getters. The header's tappable
 * views forward to the parent ListView's item click.
 */
package com.galdevan.ihp.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galdevan.ihp.R;
import com.galdevan.ihp.controll.AppConfig;
import com.galdevan.ihp.model.CellType;
import com.galdevan.ihp.model.ProfileInfo;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * One row per cell type in the list, each showing that part of the profile. Taps on the photo
 * row's views go to the list's item click with the tapped view, as PInterestAdapter does.
 */
public class ProfileAdapter extends BaseAdapter {
    /**
     * These must stay in 0..2, since getViewTypeCount returns 3 and ListView needs each type below
     * that count.
     */
    private static final int ROW_PHOTO = 0;
    private static final int ROW_GALLERY = 1;
    private static final int ROW_TEXT = 2;

    private final Context mContext;
    private final ProfileInfo mProfileInfo;
    private final ArrayList<CellType> mCellTypes;
    private final boolean mIsContact;

    public ProfileAdapter(Context context, ProfileInfo profileInfo, ArrayList<CellType> cellTypes, boolean isContact) {
        mContext = context;
        mProfileInfo = profileInfo;
        mCellTypes = cellTypes;
        mIsContact = isContact;
    }

    @Override
    public int getCount() {
        return mCellTypes.size();
    }

    @Override
    public CellType getItem(int position) {
        return mCellTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView keeps one recycling pool per type, so a convertView always comes from a row of
        // the same layout, which getView relies on when it binds without inflating.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        CellType cellType = getItem(position);
        // PHOTO gives 0, GALLERY gives 1, and RATING or any other type gives 2.
        return cellType == CellType.PHOTO ? ROW_PHOTO : (cellType == CellType.GALLERY ? ROW_GALLERY : ROW_TEXT);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        int type = getItemViewType(position);
        // Inflated only when nothing is recycled; a reused view has the layout for this type, so
        // the ids looked up below exist.
        if (convertView == null) {
            int layout = type == ROW_PHOTO ? R.layout.list_adapter_profile_photo
                    : (type == ROW_GALLERY ? R.layout.list_adapter_profile_gallery : R.layout.list_adapter_profile_text);
            convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
        }
        if (type == ROW_PHOTO) {
            bindPhoto(convertView, position, parent);
        } else if (type == ROW_GALLERY) {
            GridView grid = convertView.findViewById(R.id.gridGallery);
            // A new grid adapter is set on every bind; a null gallery becomes an empty list, so
            // the grid shows no cells.
            grid.setAdapter(new PGalleryCellAdapter(mContext, mProfileInfo.gallery == null ? new ArrayList<String>() : mProfileInfo.gallery));
        } else {
            CellType cellType = getItem(position);
            ((TextView) convertView.findViewById(R.id.txtTitle)).setText(title(cellType));
            ((TextView) convertView.findViewById(R.id.txtValue)).setText(value(cellType));
        }
        return convertView;
    }

    /**
     * The five tappable views share one listener, and the host tells them apart by the view passed
     * to performItemClick.
     */
    private void bindPhoto(View row, final int position, final ViewGroup parent) {
        View.OnClickListener toList = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) parent).performItemClick(v, position, position);
            }
        };
        CircleImageView imgPhoto = row.findViewById(R.id.imgPhoto);
        // With no image name nothing is loaded, so the photo keeps what the layout or an earlier
        // bind left in it.
        if (!TextUtils.isEmpty(mProfileInfo.profileImage)) {
            Glide.with(mContext).load(AppConfig.downloadUrl(mProfileInfo.profileImage))
                    .placeholder(R.drawable.gallery_place_holder).dontAnimate().into(imgPhoto);
        }
        imgPhoto.setOnClickListener(toList);

        TextView tvUsername = row.findViewById(R.id.tvUsername);
        tvUsername.setText(mProfileInfo.getName(mIsContact));
        tvUsername.setOnClickListener(toList);
        ((TextView) row.findViewById(R.id.tvOccupation)).setText(mProfileInfo.getOccupation(mIsContact));

        Button btnEdit = row.findViewById(R.id.btnEdit);
        // Edit and help show only on the user's own profile, the follow button only on a
        // contact's.
        btnEdit.setVisibility(mIsContact ? View.GONE : View.VISIBLE);
        btnEdit.setOnClickListener(toList);
        Button btnFollow = row.findViewById(R.id.btnFollow);
        btnFollow.setVisibility(mIsContact ? View.VISIBLE : View.GONE);
        // With isFollower true and 12 followers the label reads "Unfollow (12)".
        btnFollow.setText(String.format("%s (%d)", mProfileInfo.isFollower ? "Unfollow" : "Follow", mProfileInfo.followers));
        btnFollow.setOnClickListener(toList);
        Button btnHelp = row.findViewById(R.id.btnHelp);
        btnHelp.setVisibility(mIsContact ? View.GONE : View.VISIBLE);
        btnHelp.setOnClickListener(toList);
    }

    /**
     * Gives the label for a text row; PHOTO, GALLERY and any type not listed get "".
     */
    private static String title(CellType cellType) {
        switch (cellType) {
            case RATING: return "Rating";
            case BIO: return "Bio";
            case CONTACTINFO: return "Contact info";
            case RATE: return "Rate";
            case EXTRARATE: return "Extra rate";
            case MEDIA: return "Media";
            case GETPAID: return "Get paid";
            case LINK: return "Links";
            case LINKEDIN: return "LinkedIn";
            case WWW: return "Website";
            case TWITTER: return "Twitter";
            case INSTAGRAM: return "Instagram";
            case FACEBOOK: return "Facebook";
            case INDUSTRY: return "Industry";
            case CITY: return "City";
            case PERMANENT: return "Permanent";
            case TIME: return "Available";
            case BREED: return "Association";
            case SIZE: return "Networking status";
            case ENERGY: return "Education";
            case AGE: return "Age";
            case TEMPERAMENT: return "Skills";
            case ALLERGY: return "Conference topics";
            case INTEREST: return "Interests";
            default: return "";
        }
    }

    /**
     * Null string fields pass through text and show as empty; LINK has no case here, so its row
     * shows the label with an empty value.
     */
    private String value(CellType cellType) {
        ProfileInfo p = mProfileInfo;
        switch (cellType) {
            // With "4.5" and "10" this reads "4.5 (10)"; with both null it reads " ()".
            case RATING: return String.format("%s (%s)", text(p.avg_rating), text(p.count_rating));
            case BIO: return text(p.bio);
            // Joined then trimmed: a null email and phone "555" gives "\n555", which trims to
            // "555".
            case CONTACTINFO: return (text(p.xemail) + "\n" + text(p.phone)).trim();
            case RATE: return text(p.specific_fee);
            case EXTRARATE: return text(p.credits);
            case MEDIA: return text(p.attachments);
            case GETPAID: return (text(p.account_social_type) + " " + text(p.social_id)).trim();
            case LINKEDIN: return text(p.linkedIn);
            case WWW: return text(p.www);
            case TWITTER: return text(p.twitter);
            case INSTAGRAM: return text(p.instagram);
            case FACEBOOK: return text(p.facebook);
            case INDUSTRY: return p.getIndustryTitle(mContext);
            case CITY: return text(p.city);
            case PERMANENT: return text(p.permanent);
            case TIME: return p.getAvailableTime();
            // Only the name is null-guarded, so dogBreedInfo itself must be set when a BREED row
            // is listed.
            case BREED: return text(p.dogBreedInfo.name);
            case SIZE: return p.getDogSize();
            case ENERGY: return p.getDogEnergy();
            case AGE: return p.getDogAge();
            case TEMPERAMENT: return join(p.dogTemperament);
            case ALLERGY: return join(p.dogAllergies);
            case INTEREST: return join(p.interests);
            default: return "";
        }
    }

    /**
     * Turns null into "" so TextView and format calls never receive null.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static String join(ArrayList<String> values) {
        // A null list gives ""; ["a", "b"] gives "a, b".
        return values == null ? "" : TextUtils.join(", ", values);
    }
}
