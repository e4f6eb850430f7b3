/*
 * Holds a full user profile (identity, location, occupation, interests, social links, media,
 * follow counts, dog details and account data) and turns it into display text. The JSON
 * constructor reads the server object mostly with opt methods and splits comma-separated strings
 * into lists. It hands the videos, neighborhood, organization and education arrays to the init
 * methods, which build the nested model objects. The getters then format names, occupation, times
 * and lookup-table labels for screens, and toInboxInfo reduces the profile to an InboxInfo row.
 */
package com.galdevan.ihp.model;

import android.content.Context;
import android.text.TextUtils;

import com.galdevan.ihp.R;
import com.galdevan.ihp.controll.AppConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileInfo implements Serializable {
    public int userId = -1;
    public String firstName;
    public String lastName;
    public String account_type;
    public String profileImage;
    public String permanent = "";
    public String city = "";
    public float latitude = 0.0f;
    public float longitude = 0.0f;
    public String occupationTitle;
    public String occupationAt;
    public ArrayList<String> interests;
    public String bio;
    public ArrayList<Integer> lookingFor;
    public ArrayList<Integer> meetingWay;
    /**
     * Index into R.array.industries, range-checked in getIndustryTitle, where -1 means none.
     */
    public int industry = -1;
    public String linkedIn;
    public String www;
    public String twitter;
    public String instagram;
    public String facebook;
    public ArrayList<String> gallery;

    /**
     * These four lists stay null unless the matching JSON array is present and its init method
     * runs. getNeighborhoodNames, getOrganization and getEducations need them set.
     */
    public ArrayList<VideoInfo> videos;
    public ArrayList<NeighborhoodInfo> neighborhoods;
    public ArrayList<OrganizationInfo> organizations;
    public ArrayList<EducationInfo> educations;
    // is follower
    public boolean isFollower = false;
    /**
     * Counts read from the follow object, which stay 0 when it is absent.
     */
    public int followers = 0;
    public int followeds = 0;

    public String startTime = "";
    public String endTime = "";
    /**
     * Index into AppConfig.KDogSize, range-checked in getDogSize, where -1 means unset.
     */
    public int dogSize = -1;
    public String count_rating;
    public String avg_rating;
    // dog breed info
    public DogBreedInfo dogBreedInfo = new DogBreedInfo();
    public ArrayList<String> dogTemperament = new ArrayList<>();
    public int dogAge = -1;
    public int dogEnergy = -1;
    public ArrayList<String> dogAllergies = new ArrayList<>();
    public String distance = "";
    public String xemail = "";
    public String email = "";
    public String phone = "";
    public boolean isOnline;
    public String lastActive;
    public boolean isPP = false;
    public String specific_fee;
    public String credits;
    public String account_social_type;
    public String social_id;
    public String attachments;

    public ProfileInfo() {}

    public ProfileInfo(JSONObject object) {
        // Most keys use opt methods, which give "" for a missing string and 0 for a missing number
        // instead of throwing, so absent keys do not stop parsing. Only the getJSONArray,
        // getJSONObject and getInt calls below can throw JSONException.
        try {
            if (object.has("id")) {
                this.userId = object.optInt("id");
            }

            this.firstName = object.optString("first_name");
            this.lastName = object.optString("last_name");
            // Falls back to a single comma-separated name field. "Ann,Lee" gives first name "Ann"
            // and last name "Lee", and a name without a comma fills only the first name.
            if (this.firstName.equals("")) {
                String name = object.optString("name");
                String[] tn = name.split(",");
                if (tn.length > 0) {
                    this.firstName = tn[0];
                }

                if (tn.length > 1) {
                    this.lastName = tn[1];
                }
            }
            this.account_type = object.optString("account_type");
            this.profileImage = object.optString("image");
            this.permanent = object.optString("permanent");
            this.city = object.optString("city");
            // Coordinates are set only when present, so absent keys keep 0.0 instead of the NaN
            // that optDouble returns for a missing key.
            if (object.has("location_lat")) {
                this.latitude = (float) object.optDouble("location_lat");
            }
            if (object.has("location_lng")) {
                this.longitude = (float) object.optDouble("location_lng");
            }

            this.occupationTitle = object.optString("occupation_title");
            this.occupationAt = object.optString("occupation_at");
            String interests = object.optString("interests");
            this.interests = new ArrayList<>();
            // Empty input yields an empty list, not one blank entry, and "golf,chess" gives
            // ["golf", "chess"].
            if (!interests.equals("")) {
                String[] is = interests.split(",");
                Collections.addAll(this.interests, is);
            }
            this.bio = object.optString("bio");
            String lookingFor = object.optString("looking_for");
            this.lookingFor = new ArrayList<>();
            // Each part must parse as an int, so "1,3" gives [1, 3]. Any other text throws
            // NumberFormatException, which escapes the constructor because only JSONException is
            // caught; meeting_way below follows the same rule.
            if (!lookingFor.equals("")) {
                String[] lookings = lookingFor.split(",");
                for (int i = 0 ; i < lookings.length ; i++) {
                    this.lookingFor.add(Integer.parseInt(lookings[i]));
                }
            }
            String meetingWay = object.optString("meeting_way");
            this.meetingWay = new ArrayList<>();
            if (!meetingWay.equals("")) {
                String[] ways = meetingWay.split(",");
                for (int i = 0 ; i < ways.length ; i++) {
                    this.meetingWay.add(Integer.parseInt(ways[i]));
                }
            }

            // A missing key gives 0 here, as it does for dog size, energy and age below.
            this.industry = object.optInt("industry");
            this.linkedIn = object.optString("linkedin");
            this.www = object.optString("www");
            this.twitter = object.optString("twitter");
            this.instagram = object.optString("instagram");
            this.facebook = object.optString("facebook");
            String gallery = object.optString("gallery");
            this.gallery = new ArrayList<>();
            if (!gallery.equals("")) {
                String[] gallerys = gallery.split(",");
                for (int i = 0 ; i < gallerys.length ; i++) {
                    this.gallery.add(gallerys[i]);
                }
            }

            // Each nested array is parsed only when its key exists. A value that is not an array
            // throws, and every later field is skipped.
            if (object.has("videos")) {
                initVideos(object.getJSONArray("videos"));
            }
            if (object.has("neighborhood")) {
                initNeighborhood(object.getJSONArray("neighborhood"));
            }

            if (object.has("organization")) {
                initOrganization(object.getJSONArray("organization"));
            }

            if (object.has("education")) {
                initEducation(object.getJSONArray("education"));
            }
            // follow must be an object holding integer follower and followed counts; otherwise the
            // JSONException skips all fields after it.
            if (object.has("follow")) {
                JSONObject follow = object.getJSONObject("follow");
                this.followers = follow.getInt("follower");
                this.followeds = follow.getInt("followed");
            }
            if (object.has("is_follow")) {
                // Any value other than 1, including an unreadable one, gives false.
                this.isFollower = object.optInt("is_follow") == 1;
            }

            // dog breed info
            String temperaments = object.optString("temperaments");
            // Temperaments and allergies are split like interests, with an empty string giving an
            // empty list.
            this.dogTemperament = new ArrayList<>();
            if (!temperaments.equals("")) {
                String[] ts = temperaments.split(",");
                for (int i = 0 ; i < ts.length ; i++) {
                    this.dogTemperament.add(ts[i]);
                }
            }

            String allergies = object.optString("allergies");
            this.dogAllergies = new ArrayList<>();
            if (!allergies.equals("")) {
                String[] ts = allergies.split(",");
                for (int i = 0 ; i < ts.length ; i++) {
                    this.dogAllergies.add(ts[i]);
                }
            }

            this.dogSize = object.optInt("dog_size");
            this.dogEnergy = object.optInt("dog_energy");
            this.dogAge = object.optInt("dog_age");
            this.isOnline = object.optInt("online") == 1;
            if (object.has("distance")) {
                this.distance = object.optString("distance");
            }
            // last_active wins over last_active_on when both exist, and with neither, lastActive
            // stays null.
            if (object.has("last_active")) {
                this.lastActive = object.optString("last_active");
            } else if (object.has("last_active_on")) {
                this.lastActive = object.optString("last_active_on");
            }

            this.startTime = object.optString("start_time");
            this.endTime = object.optString("end_time");

            if (object.has("email")) {
                this.email = object.optString("email");
            }
            if (object.has("phone")) {
                this.phone = object.optString("phone");
            }

            // The currency sign is always prefixed, so "25" becomes "$25" and a missing key gives
            // "$" alone.
            this.specific_fee = "$" + object.optString("specific_fee");
            this.credits = "$" +object.optString("credits");
            this.xemail = object.optString("x_email");
            this.account_social_type = object.optString("account_social_type");
            this.social_id = object.optString("social_id");
            this.attachments = object.optString("attachments");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces videos with a new list holding one VideoInfo per array element, in array order.
     * Each element is expected to be a JSON object.
     */
    public void initVideos(JSONArray json) {
        videos = new ArrayList<>();
        for (int i = 0 ; i < json.length() ; i++) {
            JSONObject obj = null;
            try {
                obj = (JSONObject) json.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VideoInfo videoInfo = new VideoInfo(obj);
            videos.add(videoInfo);
        }
    }

    /**
     * Builds neighborhoods the same way: one NeighborhoodInfo per element, in order, replacing any
     * earlier list.
     */
    public void initNeighborhood(JSONArray json) {
        neighborhoods = new ArrayList<>();
        for (int i = 0 ; i < json.length() ; i++) {
            JSONObject obj = null;
            try {
                obj = (JSONObject) json.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NeighborhoodInfo neighborhoodInfo = new NeighborhoodInfo(obj);
            neighborhoods.add(neighborhoodInfo);
        }
    }

    /**
     * Builds organizations as a new list with one OrganizationInfo per element, in array order.
     */
    public void initOrganization(JSONArray json) {
        organizations = new ArrayList<>();
        for (int i = 0 ; i < json.length() ; i++) {
            JSONObject obj = null;
            try {
                obj = (JSONObject) json.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            OrganizationInfo organizationInfo = new OrganizationInfo(obj);
            organizations.add(organizationInfo);
        }
    }

    /**
     * Builds educations as a new list with one EducationInfo per element, in array order.
     */
    public void initEducation(JSONArray json) {
        educations = new ArrayList<>();
        for (int i = 0 ; i < json.length() ; i++) {
            JSONObject obj = null;
            try {
                obj = (JSONObject) json.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EducationInfo educationInfo = new EducationInfo(obj);
            educations.add(educationInfo);
        }
    }

    /**
     * Both name fields must be non-null. The no-arg constructor leaves them null. With isContact,
     * an empty name gives "" instead of the prompt. A single missing part leaves a stray space, as
     * in "Ann ".
     */
    public String getName(boolean isContact) {
    	if (firstName.equals("") && lastName.equals(""))
    	{
    		if (isContact) {
		        return "";
	        } else {
		        return "Please add your full name";
	        }
    	}
        return String.format("%s %s", firstName, lastName);
    }
    
    /**
     * Cleans the stored names in place, turning null or the text "null" into "", then joins and
     * trims them. "Ann" and null give "Ann", and two blanks give the placeholder.
     */
    public String getNameV2() {
	    if (firstName == null || firstName.equals("null")) {
		    firstName = "";
	    }
	
	    if (lastName == null || lastName.equals("null")) {
		    lastName = "";
	    }
        String text = String.format("%s %s", firstName, lastName).trim();
        if (TextUtils.isEmpty(text)) return "No Name on File Yet";
        return text;
        
    }

    /**
     * A non-empty occupationAt always produces "title at place". Otherwise the title is used
     * alone, or the prompt is returned, or "" is returned when isContact is set.
     */
    public String getOccupation(boolean isContact) {
        if (occupationAt == null || occupationAt.equals("")) {
            if (occupationTitle == null || occupationTitle.equals("")) {
            	if(isContact){
            		return "";
            	}
                return "Please add your occupation";
            } else {
                return occupationTitle;
            }
        }
        // For example, "Chef" and "Bistro" give "Chef at Bistro".
        return String.format("%s at %s", occupationTitle, occupationAt);
    }

    /**
     * Shows the range when a start time exists, only the end time when there is no start, and ""
     * when both are null or empty. "9am" and "5pm" give "9am - 5pm".
     */
    public String getAvailableTime() {
        if (startTime == null || startTime.equals("")) {
            if (endTime == null || endTime.equals("")) {
                return "";
            } else {
                return endTime;
            }
        }
        return String.format("%s - %s", startTime, endTime);
    }

    /**
     * Copies names in list order, and neighborhoods must already be set by initNeighborhood.
     */
    public ArrayList<String> getNeighborhoodNames() {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0 ; i < neighborhoods.size() ; i++) {
            names.add(neighborhoods.get(i).name);
        }
        return names;
    }

    public String getBio() {
        return bio;
    }

    /**
     * Maps each stored index to its label in AppConfig.KLookingFors, skipping indices at or past
     * the array end. Each label is appended after ", " and then the first character of the joined
     * text is removed; with labels A and B the loop builds ", A, B". If every index is skipped,
     * the result stays "" and nothing is removed.
     */
    public String getLookingFor() {
        if (lookingFor.size() == 0) {
            return "";
        }
        String res = "";
        for (int i = 0 ; i < lookingFor.size() ; i++) {
            if (lookingFor.get(i) >= AppConfig.KLookingFors.length) {
                continue;
            }
            String item = AppConfig.KLookingFors[lookingFor.get(i)];
            res = String.format("%s, %s", res, item);
        }

        if (res.length() > 0) {
            res = res.substring(1);
        }
        return res;
    }

    /**
     * Loads the industries string array from resources on every call and copies it into a new
     * list.
     */
    public ArrayList<String> getIndustries(Context context) {
        String[] industries = context.getResources().getStringArray(R.array.industries);
        ArrayList<String> res = new ArrayList<>();
        for (int i = 0 ; i < industries.length ; i++){
            res.add(industries[i]);
        }
        return res;
    }

    /**
     * Returns the label at the industry index when it lies between 0 and the list size minus one,
     * else "". With five labels, industry 2 gives the third one.
     */
    public String getIndustryTitle(Context context) {
        ArrayList<String> ary = getIndustries(context);
        if (ary.size() > industry && industry > -1) {
            return ary.get(industry);
        }
        return "";
    }

    /**
     * Builds HTML with one line per organization, place in bold before job, each ending in <br/>,
     * and organizations must be set. "Acme" and "Chef" give <font size='4'><b>Acme</b>,
     * Chef</font><br/>.
     */
    public String getOrganization() {
        String res = "";
        for (int i = 0 ; i < organizations.size() ; i++) {
            OrganizationInfo model = organizations.get(i);
            res = String.format("%s<font size='4'><b>%s</b>, %s</font><br/>", res, model.at, model.job);
        }
        return res;
    }

    /**
     * Uses the same markup for education, degree in bold before the school, and educations must be
     * set.
     */
    public String getEducations() {
        String res = "";
        for (int i = 0 ; i < educations.size() ; i++) {
            EducationInfo model = educations.get(i);
            res = String.format("%s<font size='4'><b>%s</b>, %s</font><br/>", res, model.degree, model.school);
        }
        return res;
    }



    /**
     * Range-checked lookup in AppConfig.KDogSize, where -1 or an out-of-range index gives "".
     * getDogEnergy does the same with KDogEnergies.
     */
    public String getDogSize() {
        if (AppConfig.KDogSize.length > dogSize && dogSize > -1) {
            return AppConfig.KDogSize[dogSize];
        }
        return "";
    }

    public String getDogEnergy() {
        if (AppConfig.KDogEnergies.length > dogEnergy && dogEnergy > -1) {
            return AppConfig.KDogEnergies[dogEnergy];
        }
        return "";
    }

    /**
     * Any non-negative age is returned as decimal text, so 0 gives "0", and only negative values
     * give "".
     */
    public String getDogAge() {
        if (dogAge > -1) {
            return String.format("%d", dogAge);
        }
        return "";
    }

	/**
	 * Copies the fields an inbox row needs: the name through getNameV2, which also cleans this
	 * profile's names; the occupation through getOccupation(false); and distance into time.
	 * interests is the same list object, not a copy, and id stays -1.
	 */
	public InboxInfo toInboxInfo(){
		InboxInfo inboxInfo = new InboxInfo();
		inboxInfo.userId = this.userId;
		inboxInfo.name = this.getNameV2();
		inboxInfo.profileImage = this.profileImage;
		inboxInfo.isOnline = this.isOnline;
		inboxInfo.lastActive = this.lastActive;
		inboxInfo.interests = this.interests;
		inboxInfo.occupation = this.getOccupation(false);
		inboxInfo.time = this.distance;
		return inboxInfo;
	}
}
