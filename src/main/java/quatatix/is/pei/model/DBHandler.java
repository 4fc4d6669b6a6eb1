/*
 * Wraps a local SQLite database with four tables (users, companies, addresses and service
 * categories) and maps their rows to and from User, Company, Address and ServiceCategory objects.
 * Callers must call open() first, which builds the nested DatabaseHelper and stores the writable
 * handle in mDb that every data method uses, and call close() when done. Each table follows one
 * pattern: create and update copy entity getters into ContentValues, lookups return a cursor
 * already on its first row or one mapped object, and list methods walk a full-table cursor through
 * a private row mapper. Raising DATABASE_VERSION makes the helper drop and recreate every table.
 */
package quatatix.is.pei.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import quatatix.is.pei.MainActivity;
import quatatix.is.pei.domain.Address;
import quatatix.is.pei.domain.Company;
import quatatix.is.pei.domain.ServiceCategory;
import quatatix.is.pei.domain.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DBHandler {

	
// Database fields
private static final String DATABASE_NAME = "data";

/**
 * On an existing install, a number higher than the stored version makes SQLiteOpenHelper call
 * onUpgrade, which here wipes all four tables.
 */
private static final int DATABASE_VERSION = 6;


// tables
private static final String DATABASE_TABLE_USERS = "users";
private static final String DATABASE_TABLE_COMPANIES = "companies";
private static final String DATABASE_TABLE_ADDRESS = "address";
private static final String DATABASE_TABLE_SERVICECATEGORIES = "servicecategory";

/**
 * The users column names must match the names spelled out in DATABASE_CREATE_USER. Inserts,
 * updates and the mapper all look columns up by these strings.
 */
public static final String KEY_USER_ROWID = "_id";
public static final String KEY_USER_FINGERPRINT = "UserFingerprint";
public static final String KEY_USER_NAME = "UserName";
public static final String KEY_USER_SSN = "UserSSN";
public static final String KEY_USER_MOBILE = "UserMobile";
public static final String KEY_USER_PIN = "UserPin";
public static final String KEY_USER_ID = "UserID";



/**
 * Companies table columns
 */

public static final String KEY_COMPANY_ROWID = "_id";
public static final String KEY_COMPANY_ID = "CompanyID";
public static final String KEY_COMPANY_NAME = "CompanyName";
public static final String KEY_COMPANY_SSN = "CompanySSN";
public static final String KEY_COMPANY_PROFESSION = "CompanyProfession";
public static final String KEY_COMPANY_PHONE = "CompanyPhone";
public static final String KEY_COMPANY_EMAIL = "CompanyEmail";
public static final String KEY_COMPANY_PARENTCOMPANYNAME = "CompanyParentName";
public static final String KEY_COMPANY_PARENTCOMPANYSSN= "CompanyParentSSN";

/**
 * Address table columns
 */
public static final String KEY_ADDRESS_ROWID = "_id";
public static final String KEY_ADDRESS_ID = "AddressID";
/**
 * The address table also has a CompanyID column, holding the owning company's key.
 * fetchAllCompanyAddress filters on it with a company's _id row key.
 */
public static final String KEY_ADDRESS_COMPANYID = "CompanyID";
public static final String KEY_ADDRESS_LATITUDE = "AddressLatitude";
public static final String KEY_ADDRESS_LONGITUDE = "AddressLongitude";
public static final String KEY_ADDRESS_LOCATION = "AddressLocation";
public static final String KEY_ADDRESS_STATUS = "AddressStatus";
public static final String KEY_ADDRESS_STREETADDRESS = "AddressStreetAddress";
public static final String KEY_ADDRESS_POSTALCODE = "AddressPostalCode";


/**
 * Service category table columns
 */
public static final String KEY_SERVICECATEGORY_ROWID = "_id";
/**
 * _id is the autoincrement row key, while CategoryID is a separate integer that the mapper turns
 * into the entity's id.
 */
public static final String KEY_SERVICECATEGORY_ID = "CategoryID";
public static final String KEY_SERVICECATEGORY_NAME = "CategoryName";



static SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

/**
 * Kept only so open() can build the helper later; the constructor itself does not touch the
 * database.
 */
private final Context context; 
	
/**
 * Both stay null until open() runs, and every data method dereferences mDb. Calling any of them
 * before open() throws NullPointerException.
 */
public DatabaseHelper mDbHelper;
public SQLiteDatabase mDb;
	
public DBHandler(Context ctx) 
{
this.context = ctx;
}
	
/**
 * getWritableDatabase is the step that creates the file or upgrades it, invoking onCreate or
 * onUpgrade. Any exception is logged and null is returned, so callers that chain open() with
 * another call must handle null.
 */
public DBHandler open() 
      {
    	  
    	    try {
				mDbHelper = new DatabaseHelper(context);
				mDb = mDbHelper.getWritableDatabase();
				 return this;
			} catch (Exception e) {
				
				Log.e(MainActivity.TAG, e.getMessage());
				
			}
    	
    	return null;
     
        }

	
	/**
	 * Closes through the helper, which also closes the handle it gave to mDb. Calling this without
	 * a prior open() throws NullPointerException.
	 */
	public void close() {

		mDbHelper.close();
	}

	
	
	/**
	 * Create user
	 * 
	 */
	public long createUser(User u) 
	{
		
	// _id is left out so autoincrement assigns it. insert returns that new row id, or -1 if SQLite
	// rejects the row.
	ContentValues initialValues = new ContentValues();
	
	initialValues.put(KEY_USER_ID, u.getUserID());
	initialValues.put(KEY_USER_PIN, u.getUserPIN());
	initialValues.put(KEY_USER_NAME, u.getUserName());
	initialValues.put(KEY_USER_SSN, u.getUserKennitala());
	initialValues.put(KEY_USER_FINGERPRINT, u.getFingerprint());
	initialValues.put(KEY_USER_MOBILE, u.getUserMobile());
	
	return mDb.insert(DATABASE_TABLE_USERS, null, initialValues);
	    
}

	
	/***
	 * 
	 *  Remove a user from the database. 
	 * 
	 */
	public boolean deleteUser(long rowId) {
	 
		
	        // True only when at least one row matched, so an unknown id returns false rather than
	        // throwing.
	        return mDb.delete(DATABASE_TABLE_USERS, KEY_USER_ROWID + "=" + rowId, null) > 0;
	    }
	
	public boolean deleteAllUsers() {
	 
		
        // Autoincrement keys start at 1, so _id>0 matches every row. On an already empty table it
        // returns false.
        return mDb.delete(DATABASE_TABLE_USERS, KEY_USER_ROWID + ">0", null) > 0;
    }

	
	
	/***
	 * 
	 * Update User
	 */
	
	public boolean updateUser(long rowID, User user) 
	{
	// All six columns are written. A getter that returns null stores NULL in that column instead
	// of keeping the old value.
	ContentValues args = new ContentValues();
	
	args.put(KEY_USER_ID, user.getUserID());
	args.put(KEY_USER_PIN, user.getUserPIN());
	args.put(KEY_USER_NAME, user.getUserName());
	args.put(KEY_USER_SSN, user.getUserKennitala());
	args.put(KEY_USER_MOBILE, user.getUserMobile());
	args.put(KEY_USER_FINGERPRINT, user.getFingerprint());
	return mDb.update(DATABASE_TABLE_USERS, args, KEY_USER_ROWID + "=" + rowID, null) > 0;
	}
	
	public boolean updateUser(User user) 
	{
	ContentValues args = new ContentValues();
	
	args.put(KEY_USER_ID, user.getUserID());
	args.put(KEY_USER_PIN, user.getUserPIN());
	args.put(KEY_USER_NAME, user.getUserName());
	args.put(KEY_USER_SSN, user.getUserKennitala());
	args.put(KEY_USER_MOBILE, user.getUserMobile());
	args.put(KEY_USER_FINGERPRINT, user.getFingerprint());
	// No where clause is given, so every row in the users table receives these values. Returns
	// true whenever the table had at least one row.
	return mDb.update(DATABASE_TABLE_USERS, args, null, null) > 0;
	}
	
	
	
    public Cursor getUserByRowID(long rowId) throws SQLException 
    	{
    	 
        // With a null column list every column is returned. The cursor is moved to its first row
        // so the caller can read at once, but with no match it has count 0 and sits past the end.
        // The caller owns the cursor and must close it.
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE_USERS, null,
                		
                		KEY_USER_ROWID + "=" + rowId, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        
        
        
        return mCursor;

        }
	
	public Cursor getUserByUserID(String id) throws SQLException 
    {
 
	// The id is bound as an argument. String.valueOf on a null id gives the text "null", so a null
	// id matches only rows storing that literal text.
	Cursor mCursor =
            mDb.query(true, DATABASE_TABLE_USERS, null,
            		
            		KEY_USER_ID + "=?", new String[]{String.valueOf(id)},
                    null, null, null, null);
	if (mCursor != null) {
	    mCursor.moveToFirst();
	}
	
	
	
	return mCursor;

}
	
    public User getUser() throws SQLException 
    {
    	 
        // Maps the first row SQLite returns, in no set order. An empty table gives a blank User
        // from the no-argument constructor, never null.
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE_USERS, null,
                		
                		null, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        
        if (mCursor != null && mCursor.getCount() > 0)
        {
        return cursorToUser(mCursor);
        }
        else
        {
        	return new User();
        }

        }
    
	/**
	 * Both the SSN and the PIN must equal the bound values. A pair that is not stored gives a
	 * cursor with count 0, which callers should test before reading.
	 */
	public Cursor checkLogin(String ssn, String pin) throws SQLException 
    {
 
	Cursor mCursor =
            mDb.query(true, DATABASE_TABLE_USERS, null,
            		
            		KEY_USER_SSN + "=? and " + KEY_USER_PIN + "=?",
            		new String[]{String.valueOf(ssn), String.valueOf(pin)},
                    null, null, null, null);
	if (mCursor != null) {
	    mCursor.moveToFirst();
	}
	
	
	
	return mCursor;

	}  
	
	
	/***
	 * 
	 * 	Get all user and returns cursor
	 */
    private Cursor fetchAllUsers() 
    {
          // No ordering is requested, so rows come back in SQLite's own order.
          return mDb.query(DATABASE_TABLE_USERS, null, null, null, null, null, null);
        
    }
	
	public List<User> getAllUsers()
	{
		List<User> users = new ArrayList<User>();
		Cursor cursor  = fetchAllUsers();
		
		User user;
		
        
            // The loop runs getCount times and advances once per row; an empty table skips it and
            // yields an empty list. The cursor can be closed here because each row has already
            // been copied into a User.
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) 
            {
            user = cursorToUser(cursor);
            users.add(user);
            cursor.moveToNext();
            }
            
            
            cursor.close();

	
		
		return users;
		
	}
	
	
	
	
	/***
	 * 
	 * 	Get cursor as User
	 */
	private User cursorToUser(Cursor cursor) 
	{
		
		
		User u = new User();
		
		// Reads only the row the cursor is on; a null or empty cursor leaves the User unpopulated.
		// Columns are found by name, so a renamed column makes getColumnIndex return -1 and the
		// read fails. Fingerprint is read back as an int.
		if (cursor != null && cursor.getCount() > 0)
		{
		u.setId(cursor.getInt(cursor.getColumnIndex(KEY_USER_ROWID)));
		u.setUserID(cursor.getString(cursor.getColumnIndex(KEY_USER_ID)));
		u.setUserPIN(cursor.getString(cursor.getColumnIndex(KEY_USER_PIN)));
		u.setUserName(cursor.getString(cursor.getColumnIndex(KEY_USER_NAME)));
		u.setUserKennitala(cursor.getString(cursor.getColumnIndex(KEY_USER_SSN)));
		u.setUserMobile(cursor.getString(cursor.getColumnIndex(KEY_USER_MOBILE)));
		u.setFingerprint(cursor.getInt(cursor.getColumnIndex(KEY_USER_FINGERPRINT)));
		}
		
		return u;
	}
	
	
	
	/***
	 * 	
	 * 	Create company
	 */
	
	public long createCompany(Company c) 
	{
		// The returned value is the new _id, or -1 on failure. Later companies are linked to
		// addresses by this _id, not by CompanyID.
		ContentValues initialValues = new ContentValues();

			initialValues.put(KEY_COMPANY_ID, c.getCompanyID());
			initialValues.put(KEY_COMPANY_NAME, c.getName());
			initialValues.put(KEY_COMPANY_SSN, c.getSsn());
			initialValues.put(KEY_COMPANY_PARENTCOMPANYSSN, c.getParentCompanySSN());
			initialValues.put(KEY_COMPANY_PARENTCOMPANYNAME, c.getParentCompanyName());
			initialValues.put(KEY_COMPANY_EMAIL, c.getEmail());
			initialValues.put(KEY_COMPANY_PHONE, c.getPhone());
			initialValues.put(KEY_COMPANY_PROFESSION, c.getProfession());
	
			return mDb.insert(DATABASE_TABLE_COMPANIES, null, initialValues);
			
		}

	
	/***
	 * 
	 *  Remove company from the database. 
	 * 
	 */
	public boolean deleteCompany(long rowId) {
		// Only the company row is removed; address rows whose CompanyID points at it stay in the
		// address table.
		return mDb.delete(DATABASE_TABLE_COMPANIES, KEY_COMPANY_ROWID + "=" + rowId,
				null) > 0;
	}
	
	public boolean deleteAllCompanies() {
		// Clears every company row, since all autoincrement _id values are 1 or more.
		return mDb.delete(DATABASE_TABLE_COMPANIES, KEY_COMPANY_ROWID + ">0",
				null) > 0;
	}
	
	
	
	/***
	 * 
	 * Update Company
	 */
	
	public boolean updateCompany(long rowId, Company company) {
		// Rewrites all eight columns of the given row, and a null getter value stores NULL.
		// Returns false if no row has that _id.
		ContentValues args = new ContentValues();
		args.put(KEY_COMPANY_ID, company.getCompanyID());
		args.put(KEY_COMPANY_NAME, company.getName());
		args.put(KEY_COMPANY_SSN, company.getSsn());
		args.put(KEY_COMPANY_PARENTCOMPANYSSN, company.getParentCompanySSN());
		args.put(KEY_COMPANY_PARENTCOMPANYNAME, company.getParentCompanyName());
		args.put(KEY_COMPANY_EMAIL, company.getEmail());
		args.put(KEY_COMPANY_PHONE, company.getPhone());
		args.put(KEY_COMPANY_PROFESSION, company.getProfession());

		return mDb.update(DATABASE_TABLE_COMPANIES, args, KEY_COMPANY_ROWID + "=" + rowId, null) > 0;
	}
	
	
	
    public Cursor getCompanyByRowID(long rowId) throws SQLException 
    {
    	 
        // The cursor is left on its first row; with no match its count is 0. The caller must close
        // it.
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE_COMPANIES, null,
                		
                		KEY_COMPANY_ROWID + "=" + rowId, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        
        
        return mCursor;

        }
	
    public Cursor getCompanyByID(String id) throws SQLException 
    {
    	 
        // Matches on the CompanyID text column, not the _id key. The id is bound, so a null id
        // searches for the text "null".
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE_COMPANIES, null,
                		
                		KEY_COMPANY_ID + "=?", new String[]{String.valueOf(id)},
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        
        
        return mCursor;

        }
	
    public Company getCompany() throws SQLException 
    {
    	 
        // Maps whichever company row comes first; an empty table gives a blank Company rather than
        // null.
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE_COMPANIES, null,
                		
                		null, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        
        
        if (mCursor != null && mCursor.getCount() > 0)
        {
        return cursorToCompany(mCursor);
        }
        else
        {
        	return new Company();
        }

        }
    
    public Company getCompany(String ssn) throws SQLException 
    {
    	 
        // When several rows share the SSN, only the first one returned is mapped. No match gives a
        // blank Company.
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE_COMPANIES, null,
                		
                		KEY_COMPANY_SSN + "=?", new String[]{String.valueOf(ssn)},
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        
        
        if (mCursor != null && mCursor.getCount() > 0)
        {
        return cursorToCompany(mCursor);
        }
        else
        {
        	return new Company();
        }

        }
    

	
	
	/***
	 * 
	 * 	Get all companies and returns cursor
	 */
    private Cursor fetchAllCompanies() 
    {
          // Sorted by company name, so getAllCompanies returns companies in name order.
          return mDb.query(DATABASE_TABLE_COMPANIES, null, null, null, null, null, KEY_COMPANY_NAME);
        
    }
	
	public List<Company> getAllCompanies()
	{
		List<Company> companies = new ArrayList<Company>();
		Cursor cursor  = fetchAllCompanies();
		
		Company company;
		
        
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) 
            {
            company = cursorToCompany(cursor);
            // Runs one extra query per company, keyed on the _id that cursorToCompany just set.
            // For example, the company at row _id 3 gets the addresses whose CompanyID column is
            // 3.
            company.setAddressList(getAllCompanyAddresses(company.getId()));
            companies.add(company);
            cursor.moveToNext();
            }
            
            
            cursor.close();

	
		
		return companies;
		
	}

	
	
	
	/***
	 * 
	 * 	Get cursor as Company
	 */
	private Company cursorToCompany(Cursor cursor) 
	{
		
		
		Company c = new Company();
		
		// A null or empty cursor leaves the Company blank. Only the current row is read, and its
		// _id becomes the entity id.
		if (cursor != null && cursor.getCount() > 0)
		{
		c.setId(cursor.getInt(cursor.getColumnIndex(KEY_COMPANY_ROWID)));
		c.setCompanyID(cursor.getString(cursor.getColumnIndex(KEY_COMPANY_ID)));
		c.setParentCompanySSN(cursor.getString(cursor.getColumnIndex(KEY_COMPANY_PARENTCOMPANYSSN)));
		c.setParentCompanyName(cursor.getString(cursor.getColumnIndex(KEY_COMPANY_PARENTCOMPANYNAME)));
		c.setSsn(cursor.getString(cursor.getColumnIndex(KEY_COMPANY_SSN)));
		c.setName(cursor.getString(cursor.getColumnIndex(KEY_COMPANY_NAME)));
		c.setProfession(cursor.getString(cursor.getColumnIndex(KEY_COMPANY_PROFESSION)));
		c.setPhone(cursor.getString(cursor.getColumnIndex(KEY_COMPANY_PHONE)));
		c.setEmail(cursor.getString(cursor.getColumnIndex(KEY_COMPANY_EMAIL)));
		}
		
		return c;
	}
	

	
	
	/***
	 * 	
	 * 	Create address
	 */
	
	public long createAddress(Address address) 
	{
		// insert returns the new _id, or -1 if the row is rejected.
		ContentValues initialValues = new ContentValues();

			initialValues.put(KEY_ADDRESS_ID, address.getAddressID());
			initialValues.put(KEY_ADDRESS_COMPANYID, address.getCompanyID());
			initialValues.put(KEY_ADDRESS_STATUS, address.getStatus());
			initialValues.put(KEY_ADDRESS_POSTALCODE, address.getPostalCode());
			initialValues.put(KEY_ADDRESS_LOCATION, address.getLocation());
			initialValues.put(KEY_ADDRESS_STREETADDRESS, address.getStreetAddress());
			// The latitude and longitude columns are declared text, so SQLite stores these doubles
			// as text. cursorToAddress converts them back with getDouble.
			initialValues.put(KEY_ADDRESS_LATITUDE, address.getLatitude());
			initialValues.put(KEY_ADDRESS_LONGITUDE, address.getLongitude());

	
			return mDb.insert(DATABASE_TABLE_ADDRESS, null, initialValues);
			
		}

	
	/***
	 * 
	 *  Remove address from the database. 
	 * 
	 */
	public boolean deleteAddress(long rowId) {
		// True only if a row with that _id existed.
		return mDb.delete(DATABASE_TABLE_ADDRESS, KEY_ADDRESS_ROWID + "=" + rowId,
				null) > 0;
	}
	
	public boolean deleteAllAddress() {
		// Removes every address row, whichever company it belongs to.
		return mDb.delete(DATABASE_TABLE_ADDRESS, KEY_ADDRESS_ROWID + ">0",
				null) > 0;
	}
	
	
	
	/***
	 * 
	 * Update Address
	 */
	
	public boolean updateAddress(long rowId, Address address) {
		// Every column is overwritten, including the owning CompanyID, so this can also move an
		// address to another company.
		ContentValues args = new ContentValues();
		
		args.put(KEY_ADDRESS_ID, address.getAddressID());
		args.put(KEY_ADDRESS_COMPANYID, address.getCompanyID());
		args.put(KEY_ADDRESS_STATUS, address.getStatus());
		args.put(KEY_ADDRESS_POSTALCODE, address.getPostalCode());
		args.put(KEY_ADDRESS_LOCATION, address.getLocation());
		args.put(KEY_ADDRESS_STREETADDRESS, address.getStreetAddress());
		args.put(KEY_ADDRESS_LATITUDE, address.getLatitude());
		args.put(KEY_ADDRESS_LONGITUDE, address.getLongitude());

		return mDb.update(DATABASE_TABLE_ADDRESS, args, KEY_ADDRESS_ROWID + "=" + rowId, null) > 0;
	}
	
	
	
    public Cursor getAddressByRowID(long rowId) throws SQLException 
    {
    	 
        // The caller closes the cursor; with no match its count is 0.
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE_ADDRESS, null,
                		
                		KEY_ADDRESS_ROWID + "=" + rowId, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        
        
        return mCursor;

        }
	
    public Cursor getAddressByID(String id) throws SQLException 
    {
    	 
        // Matches on the AddressID column with a bound argument, not on the _id key.
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE_ADDRESS, null,
                		
                		KEY_ADDRESS_ID + "=?", new String[]{String.valueOf(id)},
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        
        
        return mCursor;

        }
	
	public Address getAddress() throws SQLException 
    {
    	 
        // An empty table gives a blank Address instead of null.
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE_ADDRESS, null,
                		
                		null, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        
        
        if (mCursor != null && mCursor.getCount() > 0)
        {
        return cursorToAddress(mCursor);
        }
        else
        {
        	return new Address();
        }

        }
    

	
	
	/***
	 * 
	 * 	Get all addresses and returns cursor
	 */
    private Cursor fetchAllAddress() 
    {
          return mDb.query(DATABASE_TABLE_ADDRESS, null, null, null, null, null, null);
        
    }
	
    private Cursor fetchAllCompanyAddress(int companyID) 
    {
          // The int is concatenated into the where clause and compared against the text CompanyID
          // column. The column's text affinity converts the number, so 3 matches a stored value of
          // '3'.
          return mDb.query(DATABASE_TABLE_ADDRESS, null, KEY_ADDRESS_COMPANYID + "=" + companyID, null, null, null, null);
        
    }
	
	public List<Address> getAllAddresses()
	{
		List<Address> addresses = new ArrayList<Address>();
		Cursor cursor  = fetchAllAddress();
		
		Address a;
		
        
            // The loop runs getCount times; an empty table returns an empty list.
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) 
            {
            	a = cursorToAddress(cursor);
            addresses.add(a);
            cursor.moveToNext();
            }
            
            
            cursor.close();

	
		
		return addresses;
		
	}

	
	public List<Address> getAllCompanyAddresses(int companyID)
	{
		List<Address> addresses = new ArrayList<Address>();
		Cursor cursor  = fetchAllCompanyAddress(companyID);
		
		Address a;
		
        
            // A company with no stored addresses gets an empty list, never null.
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) 
            {
            	a = cursorToAddress(cursor);
            	addresses.add(a);
            cursor.moveToNext();
            }
            
            
            cursor.close();

	
		
		return addresses;
		
	}

	
	
	/***
	 * 
	 * 	Get cursor as Address
	 */
	private Address cursorToAddress(Cursor cursor) 
	{
		
		
		Address a = new Address();
		
		// Reads only the current row. CompanyID is read as an int even though its column is text,
		// and the coordinates come back as doubles.
		if (cursor != null && cursor.getCount() > 0)
		{
		a.setId(cursor.getInt(cursor.getColumnIndex(KEY_ADDRESS_ROWID)));
		a.setCompanyID(cursor.getInt(cursor.getColumnIndex(KEY_ADDRESS_COMPANYID)));
		a.setAddressID(cursor.getString(cursor.getColumnIndex(KEY_ADDRESS_ID)));
		a.setStatus(cursor.getString(cursor.getColumnIndex(KEY_ADDRESS_STATUS)));
		a.setPostalCode(cursor.getString(cursor.getColumnIndex(KEY_ADDRESS_POSTALCODE)));
		a.setLocation(cursor.getString(cursor.getColumnIndex(KEY_ADDRESS_LOCATION)));
		a.setStreetAddress(cursor.getString(cursor.getColumnIndex(KEY_ADDRESS_STREETADDRESS)));
		a.setLatitude(cursor.getDouble(cursor.getColumnIndex(KEY_ADDRESS_LATITUDE)));
		a.setLongitude(cursor.getDouble(cursor.getColumnIndex(KEY_ADDRESS_LONGITUDE)));
		}
		
		return a;
	}
	
	

	/***
	 * 	
	 * 	Create service category
	 */
	
	public long createServiceCategory(ServiceCategory serviceGroup) 
	{
		ContentValues initialValues = new ContentValues();

			// The entity's id goes into CategoryID, so the _id row key is still assigned by
			// autoincrement.
			initialValues.put(KEY_SERVICECATEGORY_ID, serviceGroup.getId());
			initialValues.put(KEY_SERVICECATEGORY_NAME, serviceGroup.getName());
	
			return mDb.insert(DATABASE_TABLE_SERVICECATEGORIES, null, initialValues);
			
		}

	
	
	public boolean deleteAllServiceCategories() {
		// Clears every service category row; the return value is false if the table was already
		// empty.
		return mDb.delete(DATABASE_TABLE_SERVICECATEGORIES, KEY_SERVICECATEGORY_ROWID + ">0",
				null) > 0;
	}
	
	
	
	/***
	 * 
	 * Update service category
	 */

	
	public boolean updateServiceCategory(long rowId, ServiceCategory serviceGroup) {
		// Selected by the _id row key, but the entity's id is written into CategoryID.
		ContentValues args = new ContentValues();
		args.put(KEY_SERVICECATEGORY_ID, serviceGroup.getId());
		args.put(KEY_SERVICECATEGORY_NAME, serviceGroup.getName());

		return mDb.update(DATABASE_TABLE_SERVICECATEGORIES, args, KEY_SERVICECATEGORY_ROWID + "=" + rowId, null) > 0;
	}
	
	
	
	
    public Cursor getServiceCategoryByRowID(long rowId) throws SQLException 
    {
    	 
        // The cursor starts on its first row and must be closed by the caller.
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE_SERVICECATEGORIES, null,
                		
                		KEY_SERVICECATEGORY_ROWID + "=" + rowId, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        
        
        return mCursor;

        }
	
    public Cursor getServiceCatgoryByID(String id) throws SQLException 
    {
    	 
        // Matches the integer CategoryID column against the bound text value.
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE_SERVICECATEGORIES, null,
                		
                		KEY_SERVICECATEGORY_ID + "=?", new String[]{String.valueOf(id)},
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        
        
        return mCursor;

        }
	
    public ServiceCategory getServiceCategory() throws SQLException 
    {
    	 
        // An empty table gives a blank ServiceCategory rather than null.
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE_SERVICECATEGORIES, null,
                		
                		null, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        
        
        if (mCursor != null && mCursor.getCount() > 0)
        {
        return cursorToServiceCategory(mCursor);
        }
        else
        {
        	return new ServiceCategory();
        }

        }
    
    public ServiceCategory getServiceCategory(int serviceCategoryID) throws SQLException 
    {
    	 
        // Matches CategoryID, the same value the mapper puts into the entity id, rather than the
        // _id row key.
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE_SERVICECATEGORIES, null,
                		
                		KEY_SERVICECATEGORY_ID + "=" + serviceCategoryID , null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        
        
        if (mCursor != null && mCursor.getCount() > 0)
        {
        return cursorToServiceCategory(mCursor);
        }
        else
        {
        	return new ServiceCategory();
        }

        }
    
	
	
	/***
	 * 
	 * 	Get all service categories and returns cursor
	 */
    
    private Cursor fetchAllServiceCategoies() 
    {
          // Sorted by category name, so the list below comes out in name order.
          return mDb.query(DATABASE_TABLE_SERVICECATEGORIES, null, null, null, null, null, KEY_SERVICECATEGORY_NAME);
        
    }
	
	public List<ServiceCategory> getAllServiceCategories()
	{
		List<ServiceCategory> categories = new ArrayList<ServiceCategory>();
		Cursor cursor  = fetchAllServiceCategoies();
		
		ServiceCategory category;
		
        
            // The loop runs getCount times, and the cursor is closed once every row has been
            // copied.
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) 
            {
            	category = cursorToServiceCategory(cursor);
            categories.add(category);
            cursor.moveToNext();
            }
            
            
            cursor.close();

	
		
		return categories;
		
	}

	
	
	
	/***
	 * 
	 * 	Get cursor as service category
	 */
	private ServiceCategory cursorToServiceCategory(Cursor cursor) 
	{
		
		
		ServiceCategory cs = new ServiceCategory();
		
		// The entity id comes from CategoryID, and the _id row key is not read at all.
		if (cursor != null && cursor.getCount() > 0)
		{
		cs.setId(cursor.getInt(cursor.getColumnIndex(KEY_SERVICECATEGORY_ID)));
		cs.setName(cursor.getString(cursor.getColumnIndex(KEY_SERVICECATEGORY_NAME)));
		}
		
		return cs;
	}

	

	
	
	
	public void clearUserData() 
	{
		// Only the users table is cleared; companies, addresses and categories are kept.
		deleteAllUsers();
	
		
	}
	
	public void clearAllData() 
	{
		// Each delete runs separately and its result is ignored, so an already empty table does
		// not stop the others. The deletes are not wrapped in one transaction.
		deleteAllCompanies();
		deleteAllUsers();
		deleteAllAddress();
		deleteAllServiceCategories();
	
		
	}

	/**
	 * Opens or creates the database file named DATABASE_NAME at DATABASE_VERSION. SQLiteOpenHelper
	 * calls onCreate on a fresh file and onUpgrade when the stored version is older.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{

	    
	    DatabaseHelper(Context context) {
	        super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    }
	    
	   
	    /**
	     * Creates all four tables on a new file. The create strings used here must stay in step
	     * with the KEY_ column constants.
	     */
	    public void onCreate(SQLiteDatabase db) {
	    
	    	db.execSQL(DATABASE_CREATE_USER);
	    	db.execSQL(DATABASE_CREATE_COMPANY);
	    	db.execSQL(DATABASE_CREATE_ADDRESS);
	    	db.execSQL(DATABASE_CREATE_SERVICECATEGORY);


	    }
	   
	   
	    // Drops all tables and recreates them; existing data is lost
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        
	    	db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_USERS);
	    	db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_COMPANIES);
	    	db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_ADDRESS);
	    	db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_SERVICECATEGORIES);

	        // Recreates the tables from the same schema strings. oldVersion and newVersion are not
	        // examined, so any version change resets all data.
	        onCreate(db);
	      
	    }
	}


/**
 * An autoincrement integer primary key gives each row an _id of 1 or more. The _id>0 delete
 * methods depend on that.
 */
private static final String DATABASE_CREATE_USER =
		" create table " + DATABASE_TABLE_USERS + " (" + 

"_id integer primary key autoincrement, " +  
"UserID text, "  +
"UserPin text, " +
"UserName text, " +
"UserSSN text, " +
"UserMobile text, " +
"UserFingerprint  integer" +

");";

/**
 * Every company field except _id is stored as text.
 */
private static final String DATABASE_CREATE_COMPANY =
		" create table " + DATABASE_TABLE_COMPANIES + " ("  +

"_id integer primary key autoincrement, " +  
"CompanyID text, "  +
"CompanyName text, "  +
"CompanySSN text, "  +
"CompanyParentSSN text, "  +
"CompanyParentName text, "  +
"CompanyEmail text, "  +
"CompanyPhone text, "  +
"CompanyProfession " +" text" +
");";

/**
 * CompanyID, latitude and longitude are text columns here, even though the mapper reads them as
 * int and double.
 */
private static final String DATABASE_CREATE_ADDRESS =
		" create table " + DATABASE_TABLE_ADDRESS + " (" + 

"_id integer primary key autoincrement, " +  
"AddressID text, "  +
"CompanyID text, "  +
"AddressStatus text, "  +
"AddressPostalCode text, "  +
"AddressLocation text, "  +
"AddressStreetAddress text, "  +
"AddressLatitude text, "  +
"AddressLongitude " +" text" +
");";


/**
 * CategoryID is an integer column, which matches how the mapper reads it with getInt.
 */
private static final String DATABASE_CREATE_SERVICECATEGORY =
		" create table " + DATABASE_TABLE_SERVICECATEGORIES + " (" + 

"_id integer primary key autoincrement, " +  
"CategoryID integer, "  +
"CategoryName" +" text" +

");";

}
