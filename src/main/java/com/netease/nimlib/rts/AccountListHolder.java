/*
 * Serializable wrapper around a list of account strings, the result type of
 * sendKeepCallingNotifyToIOS.
 */
package com.netease.nimlib.rts;

import java.io.Serializable;
import java.util.List;

public final class AccountListHolder implements Serializable {
   List<String> accounts;

   public AccountListHolder(List<String> accounts) {
      this.accounts = accounts;
   }
}
