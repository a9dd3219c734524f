/*
 * Supplies security user details for users from this login path. The password comes from the
 * user's third string extension field. Credentials count as unexpired only while the fourth
 * extension field, read as yyyy-MM-dd, is later than the current moment.
 */
package com.dev.swms.server.security.acegi;

import com.dev.energy.server.model.security.User;
import com.dev.energy.server.security.acegi.dao.AcegiUserCreateAfterInvocation;
import com.dev.energy.server.security.acegi.model.UserAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TelnetUserDetailConstructor implements AcegiUserCreateAfterInvocation {
	public UserAdapter generatorUserDetails(User user){
		return new NewUserAdapter(user);
	}
	
    private class NewUserAdapter extends UserAdapter {
        public NewUserAdapter(User user) {
            super(user);
        }

        /**
         * 登陆密码
         */
        public String getPassword() {
        	return getUser().getStrExtend3();
        }

        /**
         * 密码过期设置
         */
        public  boolean isCredentialsNonExpired(){
        	SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
        	try {
				Date passwordExpiry=df.parse(getUser().getStrExtend4());
				// The parsed date is midnight, so an expiry date equal to today already counts as
				// expired.
				if(passwordExpiry.compareTo(new Date())>0){
					return true;
				}
				return false;
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return false;
        }

    }

}
