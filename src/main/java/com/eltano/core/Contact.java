/*
 * Models one address-book entry: a display name that is never null, and a list of phone strings
 * with no exact duplicates.
 */
package com.eltano.core;

import java.util.ArrayList;

public class Contact {
   private String mName = "";
   private ArrayList<String> mPhoneArrayList = null;

   public Contact() {
      mPhoneArrayList = new ArrayList<String>();
   }

   public String name() {
      return mName;
   }

   /**
    * null becomes the empty string, so name() never returns null and sorting by name cannot hit a
    * null.
    */
   public void setName(String name) {
      if (name != null) {
         mName = name;
      }
      else {
         mName = "";
      }
   }

   /**
    * Returns the live list, so anything added through it skips addPhone's null and duplicate
    * checks.
    */
   public ArrayList<String> phones() {
      return mPhoneArrayList;
   }

   /**
    * Returns null for an index at or past the end; for example, index 2 of a two-phone list gives
    * null.
    */
   public String phoneAtIndex(int index) {
      if (mPhoneArrayList != null) {
         if (mPhoneArrayList.size() > 0 && index < mPhoneArrayList.size()) {
            return mPhoneArrayList.get(index);
         }
      }

      return null;
   }

   /**
    * Matching is exact string equality, so "5550100" and "555 0100" are both kept.
    */
   public void addPhone(String phone) {
      if (phone == null) {
         return;
      }

      if (mPhoneArrayList != null) {
         boolean isInsert = true;
         if (mPhoneArrayList.size() > 0) {
            for (int i = 0; i < mPhoneArrayList.size(); ++i) {
               String temp = mPhoneArrayList.get(i);
               if (temp.equals(phone)) {
                  isInsert = false;
               }
            }
         }

         if (isInsert == true) {
            mPhoneArrayList.add(phone);
         }
      }
   }

}
