/*
 * Carries one game's travel type, name, distance, HTML description and image URL as a Parcelable.
 * Values are set only by reading a parcel, since there is no other constructor or setter.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One game as passed to GameListItemFragment under the "data" argument.
 */
public class GameData implements Parcelable {
    /**
     * 1 walking, 2 cycling, 3 driving.
     */
    private int gameTravelType;
    private String gameName;
    /**
     * In km.
     */
    private double gameDistance;
    /**
     * Shown as the game's HTML description.
     */
    private String description;
    private String gameImgUrl;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every later field.
     */
    protected GameData(Parcel in) {
        gameTravelType = in.readInt();
        gameName = in.readString();
        gameDistance = in.readDouble();
        description = in.readString();
        gameImgUrl = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild instances from a parcel, and newArray to make typed arrays
     * of them.
     */
    public static final Creator<GameData> CREATOR = new Creator<GameData>() {
        @Override
        public GameData createFromParcel(Parcel in) {
            return new GameData(in);
        }

        @Override
        public GameData[] newArray(int size) {
            return new GameData[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(gameTravelType);
        dest.writeString(gameName);
        dest.writeDouble(gameDistance);
        dest.writeString(description);
        dest.writeString(gameImgUrl);
    }

    public int getGameTravelType() {
        return gameTravelType;
    }

    public String getGameName() {
        return gameName;
    }

    public double getGameDistance() {
        return gameDistance;
    }

    public String getDescription() {
        return description;
    }

    public String getGameImgUrl() {
        return gameImgUrl;
    }
}
