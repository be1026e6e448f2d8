package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

import java.util.Map;

/**
 * Handlers are registered by class name for each event type. Each named class implements
 * INotifiable, whose notify returns the IRollbackObject kind that triggerEvent hands back, so a
 * failed transaction can be undone. removeEvent drops all handlers of one type at once.
 */
public interface IEventManager
{
    /**
    * Installs this manager.
    *
    */
    public void install() throws AssetException;

    /**
    * Deinstalls this manager.
    *
    */
    public void deinstall() throws AssetException;

    /**
    * Add an event handler for an event
    *
    * @param className name of the class that handles this event, must implement INotifiable
    * @param eventType the type of the event being subscribed to
    */
    public void registerHandler(String className, String eventType) throws AssetException;


    /**
    * Notifies handlers of an event.   Returns a rollback object that can be used 
    * if the transaction that was the cause of the event has to be rolled back.
    * If an event handler throws an exception, the transaction fails and the committed
    * changes of all the other handlers must be rolled back.
    * @param eventType the name of the event that has occurred
    * @param eventArgs the arguments specific to the event
    */
    public IRollbackObject triggerEvent(String eventType, Map eventArgs) throws AssetException;

    /**
    * Removes an event handler for an event
    *
    * @param className name of the class that handles this event, must implement INotifiable
    * @param eventType the type of the event being subscribed to
    */
    public void removeHandler(String className, String eventType) throws AssetException;

    /**
    * Removes all handlers for an event
    *
    * @param eventType the type of the event
    */
    public void removeEvent(String eventType) throws AssetException;


}
