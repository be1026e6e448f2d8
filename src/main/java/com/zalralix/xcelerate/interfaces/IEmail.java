/*
 * Describes an email template record holding an id, a name, a description, and subject and body
 * templates, and moves it through scatter and gather with an ICS and a prefix. The two translate
 * methods take an FTValList and return the subject or body as a String.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

public interface IEmail 
{
    /**
     * String constants naming the record's fields.
     */
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String SUBJECT = "subject";
    public static final String BODY = "body";
    
    public void scatter(ICS ics, String prefix);
    public void gather(ICS ics, String prefix);
   

    public String getID();
    public String getName();
    public void setName(String name);

    public String getDescription();
    public void setDescription(String description);

    public String getSubjectTemplate();
    public void setSubjectTemplate(String subjectTemplate);

    public String getBodyTemplate();
    public void setBodyTemplate(String bodyTemplate);

    public String translateSubjectTemplate(FTValList vals);
    public String translateBodyTemplate(FTValList vals);


}
