package com.zalralix.xcelerate.common;

import com.zalralix.xcelerate.interfaces.IUser;

/**
 * Sorts users into an alphabetical list
 */
public class UserSorter
{
    /**
     * Default ctor
     */
    private UserSorter(){}

    /**
     * Sort a list of user objects by lowercased displayable name, falling back
     * to the login name when there is no displayable name.
     * @param users the user object list to sort.
     */
    public static void sortList(IUser[] users)
    {
        UserSorter.sort(users, 0, users.length);
    }

    /**
     * Performs a stable recursive merge sort in place, without a separate
     * array to merge elements.
     *
     * @param result         the array to sort
     * @param firstIndex     the index of the first element to sort
     * @param numberToSort   number of elements, starting at firstIndex to sort

     */
    private static void sort(IUser[] result, int firstIndex, int numberToSort)
    {
        if( numberToSort <= 1 ) return;

        // set up pseudoarrays:
        int right = firstIndex;
        int rightSize = numberToSort >> 1;
        int left = firstIndex + rightSize;
        int leftSize = numberToSort - rightSize;

        // sort sub-arrays:
        sort(result, right, rightSize );
        sort(result, left, leftSize );

        // now merge:
        while(leftSize != 0 && rightSize != 0)
        {
           IUser lo = result[right]; IUser hi = result[left];
            String lowercase = "";
            if ( lo.getDisplayableUserName() != null )
               lowercase = lo.getDisplayableUserName().toLowerCase();
             else
               lowercase = lo.getLoginUserName();
               
            String himaybemixedcase = "";
                if ( hi.getDisplayableUserName() != null )
                   himaybemixedcase = hi.getDisplayableUserName().toLowerCase();
                 else
                   himaybemixedcase = hi.getLoginUserName();
            int order = lowercase.compareTo(himaybemixedcase);
            
            if( order <= 0)                     // leave alone
            {
                ++right;
                --rightSize;
            }
            else                            // hi less than lo
            {
                IUser extra = result[left];
                ++left;
                --leftSize;
                int writeIndex = right;
                ++right;
                int elementsToShift = rightSize;
                while(elementsToShift-- > 0)
                {   // shift all lo's up
                    IUser temp = result[writeIndex];
                    result[writeIndex] = extra;
                    extra = temp;
                    writeIndex++;
                }
                result[writeIndex] = extra;
            }
        }
    }
}
