/*
 * Decides whether a message key names an exception message. The key must start with "dvin/",
 * ignoring case, and must then contain, again ignoring case, one of the error directories, the
 * word "error" or "fail", or one of the listed file keys. A key that matches but equals one of
 * EXCLUDED_KEYS, ignoring case, is not treated as an exception.
 */
package com.zalralix.xcelerate.commands;

public class UIExceptionMsgUtil {
    // the root directory of Exception Messages
    private static final String ROOT_DIRS = "dvin/";

    // the error directory that contains the exception messages
    private static final String[] ERROR_DIRS = new String[] {
            "dvin/ui/error/",
            "dvin/ui/admin/error/"
    };

    /**
     * These are compared for equality with the whole key after a substring match succeeds; a key
     * that merely contains one of these strings is not excluded.
     */
    private static final String[] EXCLUDED_KEYS = new String[] {
            "dvin/UI/Error/Youmaychooseonlyonerole",
            "dvin/UI/Error/YouMustPickARoleToAbstainFromVoting",
            "dvin/UI/Error/processdeadlineenterednotvaliddate",
            "dvin/UI/Error/assignmentdeadlineenterednotvaliddate",
            "dvin/UI/Error/processdeadlineearliercurrenttime",
            "dvin/UI/Error/AssignmentDeadlineEarlierThanCurrentTime",
            "dvin/UI/Error/UsersOfTheRoleNotSelected",
            "dvin/UI/Error/NoAvaiableUserForDelegation",
            "dvin/UI/Error/YouMustPickAUserForDelegation",
            "dvin/UI/Error/mustspecifyworkflowprocessasset",
            "dvin/UI/Error/assignmentdeadlineearliercurrenttime",
            "dvin/UI/Admin/Error/usersnotdefinedforrole",
            "dvin/UI/Admin/Error/roleArrayihasnotbeenselected",
            "dvin/UI/Admin/Error/Youmustselectasite",
            "dvin/UI/Admin/Error/Youmustselectanassettype",
            "dvin/UI/Admin/Error/Youmustselectarole",
            "dvin/UI/Error/Youmustspecifyaname",
            "dvin/UI/Error/specifyparticipantsworkflowClick"
    };

    // the error keywords that contain the exception messages
    private static final String[] KEYWORDS = new String[] {
            "error",
            "fail"
    };

    // the files that contain the exception messages
    private static final String[] FILES = new String[] {
            "dvin/UI/CSADMINFORMS/ACLNOTFOUND",
            "dvin/UI/NOTLOADGETPATPUBLISHINGDELIVERYTYPEERRNO2",
            "dvin/UI/AssetTypeassetsreferencesInstruction",
            "dvin/UI/ReferencingAssetinAnotherSite",
            "dvin/UI/AssetTypeassetsreferencesEmbedded"
    };

    /**
     * A null key throws NullPointerException. "dvin/UI/Error/Youmustspecifyaname" passes the
     * prefix and contains both "dvin/ui/error/" and "error", but each _match call finds it
     * excluded and FILES finds nothing, so the result is false. "dvin/UI/SaveFailed" matches
     * "fail" and returns true.
     */
    public static boolean isException(String sKey) {
        if (!sKey.toUpperCase().startsWith(ROOT_DIRS.toUpperCase())) {
            return false;
        }

        if (_match(sKey, ERROR_DIRS) || _match(sKey, KEYWORDS)) {
            return true;
        } else if (_match(sKey, FILES)) {
            return true;
        }

        return false;
    }

    /**
     * Stops at the first entry found anywhere in the key and lets the exclusion test decide the
     * answer, so later entries are never tried once one matches.
     */
    private static boolean _match(String sKey, String[] exceptionMsgs) {
        sKey = sKey.toUpperCase();

        for (String sException : exceptionMsgs) {
            if (sKey.indexOf(sException.toUpperCase()) != -1) {
                return !_matchExcludedKeys(sKey);
            }
        }

        return false;
    }

    /**
     * sKey arrives upper-cased from _match, so upper-casing each entry makes the comparison
     * case-insensitive.
     */
    private static boolean _matchExcludedKeys(String sKey) {
        for (String sExcluded : EXCLUDED_KEYS) {
            if (sKey.equals(sExcluded.toUpperCase())) {
                return true;
            }
        }

        return false;
    }
}
