/*
 * Keeps one IAccumulator per class key and answers visibility by handing the object key to the
 * accumulator registered for its class.
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

import java.util.Hashtable;

public class VisibilityAccumulator
{
    private Hashtable hashtable;
    
    public VisibilityAccumulator()
    {
        hashtable = new Hashtable();
    }
    
    public IAccumulator getAccumulator(String classKey)
    {
        return (IAccumulator)hashtable.get(classKey);
    }
    
    public void setAccumulator(String classKey, IAccumulator acc)
    {
        // Hashtable rejects null keys and values with NullPointerException; putting an existing
        // key replaces the earlier accumulator.
        hashtable.put(classKey, acc);
    }
    
    public boolean checkIsVisible(String classKey, String objectKey) throws AssetException
    {
        IAccumulator acc = (IAccumulator)hashtable.get(classKey);
        
        if (acc == null)
        {
            // With no accumulator for the class, any object key under it is reported not visible.
            return false;
        }
        
        return acc.checkIsVisible(objectKey);
    }
}
