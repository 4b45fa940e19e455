package nic.hp.ipr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.SparseArray;
import android.view.Menu;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseActivity extends Activity {
    String response;
    ConnectionDetector connectionDetector;
    int responseCode = 0;
    protected SQLiteDatabase writeDatabase;
    protected SQLiteDatabase readDatabase;
    protected DbHelper dbHelper;
    private final String successMessage="Successfully downloaded latest updates";
    private final String successMessageHindi="नवीन्तम प्रैस विज्ञप्ति सफलतापूर्वक आ गईं!";
    protected int language=1;
    SparseArray<Group> groups = new SparseArray<>();
    public static String decode(String base64)
    {
        byte[] decodedBytes = Base64.decode(base64, Base64.DEFAULT);
        return new String(decodedBytes);
    }
    protected String readStream(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
    protected void loadAnnouncements(){
        String[] projection = {
                DbHelper.COLUMN_NAME_TITLE,
                DbHelper.COLUMN_NAME_NUMBER,
                DbHelper.COLUMN_NAME_OTHER
        };
        String sortOrder =
                DbHelper.COLUMN_NAME_ID + " ASC";
        Cursor cursor = readDatabase.query(
                DbHelper.TABLE_NAME_GAZETTES,
                projection,
                "lang = ? ",
                new String[]{""+getLanguage()},
                DbHelper.COLUMN_NAME_NUMBER,
                null,
                sortOrder
        );
        int i=0;
        if((cursor != null) && (cursor.moveToFirst())){
            do{
                Group group = new Group(cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_NAME_NUMBER)));
                Cursor cursor1 = queryGazetteByNumber(cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_NAME_NUMBER)));
                if((cursor1 != null) && (cursor1.moveToFirst())){
                    do{
                        group.notification.add(cursor1.getString(cursor1.getColumnIndex(DbHelper.COLUMN_NAME_OTHER)));
                        group.subject.add(cursor1.getString(cursor1.getColumnIndex(DbHelper.COLUMN_NAME_TITLE)));
                        group.id.add(cursor1.getString(cursor1.getColumnIndex(DbHelper.COLUMN_NAME_ID)));
                    }while (cursor1.moveToNext());
                }
                if(cursor1 != null) cursor1.close();
                groups.append(i,group);
                i++;
            }while (cursor.moveToNext());
        }
        if(cursor != null) cursor.close();
    }
    protected String buildRefreshLabel(){
        Date currentDateTime = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMMM-yyyy", Locale.ENGLISH);
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a",Locale.ENGLISH);
        return "Data Refresh "+dateFormat.format(currentDateTime)+" at "+timeFormat.format(currentDateTime);
    }
    protected Cursor queryGazetteByNumber(String number){
        String sortOrder =
                DbHelper.COLUMN_NAME_ID + " ASC";
        String[] projection = {
                DbHelper.COLUMN_NAME_ID,
                DbHelper.COLUMN_NAME_TITLE,
                DbHelper.COLUMN_NAME_NUMBER,
                DbHelper.COLUMN_NAME_OTHER
        };

        return readDatabase.query(
                DbHelper.TABLE_NAME_GAZETTES,
                projection,
                "number = ? AND lang = ? AND ( title  <> '' OR  other <> ''  OR url <> '' )",
                new String[]{number,""+getLanguage()},
                null,
                null,
                sortOrder
        );
    }
    protected int getLanguage(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        language = prefs.getInt(getString(R.string.language), 1); //English
        return language;
    }
    protected String getLastUpdate(){
        String[] projection = {
                DbHelper.COLUMN_NAME_LAST_UPDATE
        };
        String sortOrder =
                DbHelper.COLUMN_NAME_ID + " ASC";
        Cursor cursor = readDatabase.query(
                DbHelper.TABLE_NAME_LAST_UPDATE,
                projection,
                null,
                null,
                null,null,sortOrder);
        String lastUpdateText="";
        if((cursor != null) && (cursor.moveToFirst())) {
            lastUpdateText=cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_NAME_LAST_UPDATE));
        }
        if(cursor != null) cursor.close();
        if (getLanguage()==2){
            lastUpdateText= lastUpdateText.replace("Data Refresh",getResources().getString(R.string.data_refresh_hindi));
        }
        return lastUpdateText;
    }
    protected String fetchUrl(String urlString){
        HttpURLConnection urlConnection = null;
        try
        {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            responseCode = urlConnection.getResponseCode();
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            return readStream(in);
        }
        catch(MalformedURLException error)
        {
            return "Error "+error.getMessage();
        }
        catch(ProtocolException error)
        {
            return "Error "+error.getMessage();
        }
        catch(IOException error)
        {
            return "Error "+error.getMessage();
        }
        catch(Exception error)
        {
            return "Error "+error.getMessage();
        }
        finally
        {
            if (urlConnection != null) urlConnection.disconnect();
        }
    }
    public void goToExternal(){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://newsportal.example/"));
        startActivity(browserIntent);
    }
    public void goToMain(){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
    public void goToPhoto(String url){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://newsportal.example/ImageGallery/News/"+url));
        startActivity(browserIntent);
    }
    @SuppressLint("StaticFieldLeak")
    class LoadServiceInBackground extends AsyncTask<Void,Void,String> {
        private ProgressDialog dialog = new ProgressDialog(BaseActivity.this);
        @Override
        protected void onPreExecute() {
            dialog.setMessage("Updating ...");
            dialog.show();
        }
        @Override
        protected String doInBackground(Void... voids) {
            try{
                String requestURL = decode(getResources().getString(R.string.weburl))+getLanguage();
                response= fetchUrl(requestURL);
                if(responseCode==HttpURLConnection.HTTP_OK){
                    JSONObject jsonObject = new JSONObject(response);
                    try {
                        writeDatabase.beginTransaction();
                        JSONArray sectionArray = jsonObject.getJSONArray("Total");
                        writeDatabase.delete(DbHelper.TABLE_NAME_GAZETTES,
                                "lang = ?",
                                new String[]{""+getLanguage()});
                        for (int i=0;i<sectionArray.length();i++){
                            JSONObject onePage = sectionArray.getJSONObject(i);
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(DbHelper.COLUMN_NAME_TITLE, onePage.getString("SUBJECT"));
                            contentValues.put(DbHelper.COLUMN_NAME_NUMBER, onePage.getString("DATE"));
                            contentValues.put(DbHelper.COLUMN_IMAGE_URL, onePage.getString("PHOTOURL"));
                            contentValues.put(DbHelper.COLUMN_NAME_OTHER, onePage.getString("DESCRIPTION"));
                            contentValues.put(DbHelper.COLUMN_NAME_LANG,getLanguage());
                            writeDatabase.insert(DbHelper.TABLE_NAME_GAZETTES, null, contentValues);
                            contentValues.clear();
                        }
                        writeDatabase.delete(DbHelper.TABLE_NAME_LAST_UPDATE,
                                null,
                                null);
                        ContentValues lastUpdateValues = new ContentValues();
                        lastUpdateValues.put(DbHelper.COLUMN_NAME_ID, "1");
                        lastUpdateValues.put(DbHelper.COLUMN_NAME_LAST_UPDATE,buildRefreshLabel());
                        writeDatabase.insert(DbHelper.TABLE_NAME_LAST_UPDATE, null, lastUpdateValues);
                        writeDatabase.setTransactionSuccessful();
                        return "success";
                    }
                    catch (SQLiteConstraintException error){
                        return "Error: "+error.getMessage();
                    }
                    finally {
                        writeDatabase.endTransaction();
                    }
                }
                else{
                    if (getLanguage()==1)
                        return "Could not get latest Data";
                    else
                        return "नवीन्तम प्रैस विज्ञप्ति नहीं ला पाये!";
                }
            } catch(Exception e){
                return "Error "+e.getMessage();
            }
        }
        @Override
        protected void onPostExecute(String success){
            dialog.dismiss();
            if (success.equals("success")){
                goToMain();
                if (getLanguage()==1)
                    Toast.makeText(getApplicationContext(), successMessage,
                            Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getApplicationContext(), successMessageHindi,
                            Toast.LENGTH_SHORT).show();
            }
            else
                Toast.makeText(getApplicationContext(), success,
                        Toast.LENGTH_SHORT).show();
        }
    }
    @SuppressLint("StaticFieldLeak")
    class UpdateTask extends AsyncTask<Void,Void,String> {
        private ProgressDialog dialog = new ProgressDialog(BaseActivity.this);
        @Override
        protected void onPreExecute() {
            dialog.setMessage("Processing ...");
            dialog.show();
        }
        @Override
        protected String doInBackground(Void... voids) {
            try{
                String requestURL = decode(getResources().getString(R.string.weburl))+getLanguage();
                response= fetchUrl(requestURL);
                if(responseCode==HttpURLConnection.HTTP_OK){
                    JSONObject jsonObject = new JSONObject(response);
                    try {
                        writeDatabase.beginTransaction();
                        JSONArray sectionArray = jsonObject.getJSONArray("Total");
                        writeDatabase.delete(DbHelper.TABLE_NAME_GAZETTES,
                                "lang = ?",
                                new String[]{""+getLanguage()});
                        for (int i=0;i<sectionArray.length();i++){
                            JSONObject onePage = sectionArray.getJSONObject(i);
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(DbHelper.COLUMN_NAME_TITLE, onePage.getString("SUBJECT"));
                            contentValues.put(DbHelper.COLUMN_NAME_NUMBER, onePage.getString("DATE"));
                            contentValues.put(DbHelper.COLUMN_IMAGE_URL, onePage.getString("PHOTOURL"));
                            contentValues.put(DbHelper.COLUMN_NAME_OTHER, onePage.getString("DESCRIPTION"));
                            contentValues.put(DbHelper.COLUMN_NAME_LANG,getLanguage());
                            writeDatabase.insert(DbHelper.TABLE_NAME_GAZETTES, null, contentValues);
                            contentValues.clear();
                        }
                        writeDatabase.delete(DbHelper.TABLE_NAME_LAST_UPDATE,
                                null,
                                null);
                        ContentValues lastUpdateValues = new ContentValues();
                        lastUpdateValues.put(DbHelper.COLUMN_NAME_ID, "1");
                        lastUpdateValues.put(DbHelper.COLUMN_NAME_LAST_UPDATE,buildRefreshLabel());
                        writeDatabase.insert(DbHelper.TABLE_NAME_LAST_UPDATE, null, lastUpdateValues);
                        writeDatabase.setTransactionSuccessful();
                        return "success";
                    }
                    catch (SQLiteConstraintException error){
                        return "Error: "+error.getMessage();
                    }
                    finally {
                        writeDatabase.endTransaction();
                    }
                }
                else{
                    if (getLanguage()==1)
                        return "Could not get latest Data";
                    else
                        return "नवीन्तम प्रैस विज्ञप्ति नहीं ला पाये!";
                }
            } catch(Exception e){
                return "Error "+e.getMessage();
            }
        }
        @Override
        protected void onPostExecute(String success){
            dialog.dismiss();
            if (success.equals("success")){
                goToMain();
                if (getLanguage()==1)
                    Toast.makeText(getApplicationContext(), successMessage,
                            Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getApplicationContext(), successMessageHindi,
                            Toast.LENGTH_SHORT).show();
            }
            else
                Toast.makeText(getApplicationContext(), success,
                        Toast.LENGTH_SHORT).show();
        }
    }
    protected boolean hasAnnouncements(){
        String[] projection = {
                DbHelper.COLUMN_NAME_ID
        };
        String sortOrder =
                DbHelper.COLUMN_NAME_ID + " DESC";
        Cursor cursor = readDatabase.query(
                DbHelper.TABLE_NAME_GAZETTES,
                projection,
                null,
                null,
                null,null,sortOrder);
        if((cursor != null) && (cursor.getCount() == 0)) {
            cursor.close();
            return false;
        }
        if(cursor != null) {
            cursor.close();
        }
        return true;
    }
    protected boolean databaseExists(){
        try {
            return this.getBaseContext().getDatabasePath(DbHelper.DATABASE_NAME).exists();
        } catch (Exception e) {
            return false;
        }
    }
    protected void populateList(){
        loadAnnouncements();
        ExpandableListView listView = findViewById(R.id.listAnnouncements);
        MyExpandableListAdapter adapter = new MyExpandableListAdapter(BaseActivity.this,groups,getLanguage());
        listView.setAdapter(adapter);
        if (adapter.getGroupCount() > 0) {
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }
        }
    }
    protected void setLanguage(int lang){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(getString(R.string.language), lang);
        editor.apply();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        dbHelper = new DbHelper(getBaseContext());
        readDatabase = dbHelper.getReadableDatabase();
        writeDatabase = dbHelper.getWritableDatabase();
        connectionDetector = new ConnectionDetector(getApplicationContext());
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.base, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        readDatabase.close();
        writeDatabase.close();
        dbHelper.close();
        super.onDestroy();
    }
}
