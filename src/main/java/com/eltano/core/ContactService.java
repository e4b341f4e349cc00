/*
 * Loads the device address book into a name-sorted list of Contact objects on a background thread,
 * and tells registered listeners about permission problems and finished loads. One instance from
 * getInstance holds the list, a state value and the listeners. initialization() checks the
 * READ_CONTACTS permission and starts loadPhoneContacts() unless a load is already running or
 * done. The worker builds a fresh list, sorts it, swaps it in and sets State_Ready, so contacts()
 * returns either the previous list or the complete new one. Registering a listener once permission
 * is granted retries any load that has not reached State_Ready.
 */
package com.eltano.core;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.eltano.support.PermissionRequester;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ContactService {
   private Context mContext = null;
   private PermissionRequester mPermissionRequester = null;

   public static final int State_NotInitialized = 0;
   public static final int State_NotAllPermissionGranted = 1;
   public static final int State_Initializing = 2;
   public static final int State_Ready = 3;
   /**
    * Goes from NotInitialized to Initializing in initialization(), then to Ready or
    * NotAllPermissionGranted on the worker thread. A new load can start only from NotInitialized
    * or NotAllPermissionGranted.
    */
   private int mState = State_NotInitialized;

   public static final String[] RequiredPermissions = {
      Manifest.permission.READ_CONTACTS
   };

   public static final int Event_None                      = 0;
   public static final int Event_NotAllPermissionGranted   = 1;
   public static final int Event_Initializing              = 2;
   public static final int Event_InitializationCompleted   = 3;
   /**
    * Raised after each successful load, including the first, once the new list is in place and the
    * state is Ready.
    */
   public static final int Event_ContactChanged            = 4;
   public interface EventListener {
      void onEvent(int event);
   }

   /*
     加入了一系列的事件監聽機制, 當初始化到某個動做或階段的時候,會產生一個事件.
     如果有有註冊事件監聽, 就在事件觸發的時候, 回傳事件.
    */
   private ArrayList<EventListener> mEventListenerArrayList = null;

   public static final int Type_PhoneContact = 0;
   private int mSourceType = Type_PhoneContact;

   /**
    * Declared volatile so a list assigned on the worker thread is visible to callers of contacts()
    * on other threads. The list is replaced whole and is never filled in place.
    */
   private volatile ArrayList<Contact> mContactArrayList = null;


   private int mIsInitialized = 0;

   public ContactService(Context context) {
      mContext = context;
      //初始化PermissionRequester 且加入必要的 permission.
      mPermissionRequester = new PermissionRequester(mContext);
      if (mPermissionRequester != null) {
         mPermissionRequester.insertRequestPermissions(RequiredPermissions);
      }

      mContactArrayList = new ArrayList<Contact>();
      mEventListenerArrayList = new ArrayList<EventListener>();

      // Runs inside the constructor before any listener can register, so the events it fires at
      // this point reach nobody.
      initialization();
   }

   private static ContactService mStaticInstance = null;
   /**
    * The context is used only when the instance is first created. On later calls, initialization()
    * runs again whenever mIsInitialized is 0, which nothing in this class changes. Its state check
    * ignores a load that is running or finished, but after a failed load
    * (State_NotAllPermissionGranted) the call starts a new one.
    */
   public static ContactService getInstance(Context context) {
      if (mStaticInstance == null) {
         /*
          所以只有在第一次被創造出來時,才會建立 mPermissionRequester,
          這樣才會使用傳入的 context.
          */
         mStaticInstance = new ContactService(context);
      }
      else {
         //如果沒做 initialization的話, 就幫他 initialization一次.
         if (mStaticInstance.mIsInitialized == 0) {
            mStaticInstance.initialization();
         }
      }

      return mStaticInstance;
   }

   public int state() {
      return mState;
   }


   /**
    * The permission event fires even when a load then starts anyway. The worker checks the
    * permission again itself and sets the final state.
    */
   private void initialization() {
      //Permission 發現, 不是所有的 Permission 都是 Granted 的狀態.
      if (mPermissionRequester != null ) {
         if (mPermissionRequester.isAllPermissionGranted() == false) {
            triggerEvent(Event_NotAllPermissionGranted);
         }
      }
      else {
         //mPermissionRequester 根本沒創造出來, 意味著需要的 Permission 也沒加入進去.
         //所以也是判定為不是所有的 Permission 都是 Granted 的狀態.
         triggerEvent(Event_NotAllPermissionGranted);
      }


      if (mState != State_Initializing && mState != State_Ready) {
         // The state is set before the thread starts, so the result written by the thread is
         // never overwritten with Initializing here.
         mState = State_Initializing;
         loadPhoneContacts();
      }
      else {
         Log.e("ContactService", "is already initializing");
      }
   }

   /**
    * Adding the same listener again changes nothing and still returns true. After an add, a
    * missing permission is reported to every registered listener, not just the new one. With
    * permission granted and state not Ready, Event_Initializing goes out and initialization()
    * runs, which starts a load only if none is running.
    */
   public boolean registerOnEventListner(EventListener listener) {
      if (mEventListenerArrayList != null) {
         if (mEventListenerArrayList.size() > 0) {
            for (int i = 0; i < mEventListenerArrayList.size(); ++i) {
               EventListener temp = mEventListenerArrayList.get(i);
               if (temp != null && temp.equals(listener)) {
                  return true;
               }
            }
         }

         mEventListenerArrayList.add(listener);

         //假如剛好在這個時候, 詢問權限剛好完成後立刻註冊了, 不讓他等到下一次, 這時就開始做初始化的動作.
         if (mPermissionRequester != null) {
            if (mPermissionRequester.isAllPermissionGranted() == false) {
               triggerEvent(Event_NotAllPermissionGranted);
            }
            else {
               if (mState != State_Ready) {
                  triggerEvent(Event_Initializing);

                  initialization();
               }
            }
         }

         return true;
      }

      return false;
   }

   /**
    * Removes the first registered listener equal to the argument and returns true, or returns
    * false when it is not registered.
    */
   public boolean unregisterOnEventListner(EventListener listener) {
      if (mEventListenerArrayList != null) {
         if (mEventListenerArrayList.size() > 0) {
            for (int i = 0; i < mEventListenerArrayList.size(); ++i) {
               EventListener temp = mEventListenerArrayList.get(i);
               if (temp != null && temp.equals(listener)) {
                  mEventListenerArrayList.remove(temp);
                  return true;
               }
            }
         }
      }

      return false;
   }

   /**
    * Calls listeners in registration order on the calling thread. For events raised by
    * loadPhoneContacts that is its worker thread, so a listener that updates UI has to move to the
    * main thread itself.
    */
   private void triggerEvent(int event) {
      if (mEventListenerArrayList != null) {
         if (mEventListenerArrayList.size() > 0) {
            for (int i = 0; i < mEventListenerArrayList.size(); ++i) {
               EventListener temp = mEventListenerArrayList.get(i);
               if (temp != null) {
                  temp.onEvent(event);
               }
            }
         }
      }
   }

   /**
    * Starts a new thread on every call. The thread ends in State_NotAllPermissionGranted when the
    * permission is missing or any query throws, keeping the old list, or in State_Ready with the
    * newly loaded list.
    */
   private void loadPhoneContacts() {
      new Thread() {
         @Override
         public void run() {
            //取得其他資料
            String[] projection = {
               ContactsContract.CommonDataKinds.Phone._ID,
               ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
               ContactsContract.CommonDataKinds.Phone.NUMBER,
               ContactsContract.CommonDataKinds.Phone.LABEL
            };

            Log.e("ContactService", "loadPhoneContacts");
            if (mContext == null) {
               return;
            }

            if (mContactArrayList == null) {
               return;
            }

            //先把權限確認清楚.
            if (mPermissionRequester != null) {
               if (mPermissionRequester.isAllPermissionGranted() == false) {
                  Log.e("ContactService", "loadPhoneContacts permission not granted.");
                  /*
                   如果權限沒被允許的話, 就表示 loadPhoneContacts 沒成功.
                   */
                  mState = State_NotAllPermissionGranted;
                  triggerEvent(Event_NotAllPermissionGranted);

                  return;
               }
            }

            Log.e("ContactService", "loadPhoneContacts 1");

            //1.建立新的資料陣列.
            final ArrayList<Contact> loaded = new ArrayList<Contact>();
            //2.取得手機通訊錄的資料
            try {
               ContentResolver resolver = mContext.getContentResolver();
               if (resolver != null) {
                  Cursor contactsCursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                  if (contactsCursor != null) {
                     while (contactsCursor.moveToNext()) {
                        //***聯絡人
                        Contact addToArray = new Contact();
                        //先取名字
                        addToArray.setName( contactsCursor.getString( contactsCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME) ) );

                        //取其他資料
                        String contactId = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts._ID));
                        // The selection appends the contact's _ID to "contact_id="; contact 42,
                        // for example, gives "contact_id=42", which limits the rows to that
                        // contact's phone numbers.
                        Cursor phonesCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, "contact_id=" + contactId, null, null);
                        if (phonesCursor != null) {
                           while (phonesCursor.moveToNext()) {
                              if (phonesCursor != null) {
                                 //***聯絡人的所有資料
                        /* 從cursor取得聯絡人的資料
                           projection字串陣列中的順序會影響phones各欄位落在哪個欄位
                           欄位0:_id, 欄位1:display_name, 欄位2:data1, 欄位3:data3
                        */
                                 String telePhone = phonesCursor.getString(2);
                                 if (telePhone != null) {
                                    // Only hyphens are removed before the duplicate check. So
                                    // "555-0100" and "5550100" become one entry, while "555 0100"
                                    // stays separate.
                                    addToArray.addPhone(telePhone.replace("-", ""));
                                 }
                              }

                              phonesCursor.getInt(0);
                              phonesCursor.getString(1);
                              phonesCursor.getString(2);
                              phonesCursor.getString(3);
                           } //while

                           phonesCursor.close();

                        }

                        // Contacts with no phone rows are still added, with an empty phone list.
                        loaded.add(addToArray);
                     }

                     contactsCursor.close();
                  }
               }
            } catch (Exception e) {
               // Any failure is reported as NotAllPermissionGranted, and mContactArrayList keeps
               // its previous contents.
               e.printStackTrace();
               /*
                如果exception的話, 就表示 loadPhoneContacts 沒成功.
               */
               mState = State_NotAllPermissionGranted;
               triggerEvent(Event_NotAllPermissionGranted);

               return;
            }

            //排序.
            Log.e("ContactService", "contact size = " + loaded.size());
            if (loaded.size() > 0) {
               // String.compareTo orders by UTF-16 code units, so the sort is case-sensitive. For
               // example, "Zed" sorts before "adam" because 'Z' (90) is below 'a' (97).
               Collections.sort(loaded, new Comparator<Contact>() {
                  public int compare(Contact a1, Contact a2) {
                     String  name1 = "" ;
                     String  name2 = "" ;
                     if ((null != a1) && (null != a2)) {
                        name1 = a1.name();
                        name2 = a2.name();
                        /**
                         * 可以調整排序方式(大小寫、文號)
                         */
                        return name1.compareTo(name2);
                     }
                     else {
                        //不變換位置
                        return 0 ;
                     }
                  }
               });
            }

            // The list is replaced before the state becomes Ready and the event fires, so
            // listeners handling Event_ContactChanged get the new list from contacts().
            mContactArrayList = loaded;
            mState = State_Ready;

            //Ready被觸發就是連絡人讀取完成的時候.
            triggerEvent(Event_ContactChanged);
         }
      }.start();
   }

   /*
    同步取得連絡人陣列.就算沒有正確的權限, 也能正確的取得連絡人陣列.
    只是可能會沒有資料而已.
    如果要他重新來過, 可能該觸發 initialization() 來正確的完成整個連絡人陣列.
    */
   public ArrayList<Contact> contacts() {
      // Returns the current shared list; it may be empty while state() is Initializing.
      return mContactArrayList;
   }

}
