/*
 * Reads all games from the local database into GameModel objects and offers lookup by id and
 * filtering by city, through one shared instance from getGeneralModel. Unlike the city list,
 * getList queries the table again on every call, so getGame and getFiltered each run a full query
 * and return objects from that fresh list.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.database.Cursor;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;

import java.io.Serializable;
import java.util.ArrayList;

public class GameListModel implements Serializable
{
    private static GameListModel generalModel;
    private static final String TAG = "gameListDataModel";
    private ArrayList<GameModel> gameList		    = null;

    public GameListModel()
    {
        Log.d(TAG, "ListModel()");
    }

    public static GameListModel getGeneralModel()
    {
        if (generalModel == null)
        {
            generalModel = new GameListModel();
        }

        return generalModel;
    }

    public static void resetGeneralModel()
    {
        generalModel = null;
    }

    /**
     * Returns the first game whose id matches, or null if none does.
     */
    public GameModel getGame(int id)
    {
        ArrayList<GameModel> list = getList();
        for(GameModel game : list)
        {
           if( game.getGameID() == id)
           {
               return game;
           }
        }
        return null;
    }

    public ArrayList<GameModel> getFiltered(int cityId)
    {
        ArrayList<GameModel> list = new ArrayList<>();
        ArrayList<GameModel> generalList = getList();
        for(GameModel game : generalList)
        {
            // Games keep the order the query returned them in; a city with no games gives an empty
            // list, never null.
            if( game.getCityId() == cityId)
            {
                list.add(game);
            }
        }
        return list;
    }

    public ArrayList<GameModel> getList()
    {
        Log.d(TAG, "getCategories()****************");

        // This check only logs. The query below always runs and replaces gameList, so objects from an
        // earlier call are not the ones in the new list.
        if (gameList != null)
        {
            Log.d(TAG, "RETURNED already loaded List of size " + gameList.size());
        }

        gameList = new ArrayList<>();

        Cursor allRows = App.getDb().query(
                GameModel.selectTables,
                GameModel.selectColumns,
                null,
                null,
                null, null, null);

        try
        {
            // Each row fills a new GameModel through setLoadResults; if reading fails midway, the
            // list keeps the rows already read and is still returned.
            while (allRows.moveToNext())
            {
                GameModel gameModel = new GameModel();
                gameModel.setLoadResults(allRows);
                gameList.add(gameModel);
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "Query ERROR in getCategories: " + e.getMessage());
        }
        finally
        {
            allRows.close();
        }

        Log.d(TAG, "RETURN this.gameList of size " + gameList.size());
        return gameList;
    }
}
