/*
 * Stores a string and a byte array per (row, column) int pair in parallel arrays that share one
 * slot index. put and the getters hash the pair, then probe in steps of HASH_SKIP until they meet
 * the key or an empty slot, which is marked by row -1.
 */
package com.zalralix.xcelerate.util;

/**
*  This utility class defines an hash table which can be used
*  for general purpose objects, keyed by a row and a column.
*/

public class GeneralListHash
{
	/*
	*  Instance variables.
	*/
	private String[] strings = null;
	private byte[][] bytes = null;
	private int[] columns = null;
	private int[] rows = null;

	private int hashsize = 0;
	private int hashfull = 0;
	private int hashcount = 0;

	/**
	 * The step is odd, so with a power-of-two table size the probe sequence reaches every slot
	 * before it repeats.
	 */
	private static final int HASH_SKIP = 11;




	/**
	 * Example: r=1, c=2 gives a=8 and b=16, so the hash is 24.
	 */
	public int hashme ( int r, int c )
	{
		int a = (r << 3) ^ (r >> 2);
		int b = (c << 3) ^ (c >> 2);
		return a ^ b;
	};


	public void put ( int r, int c, String s, byte[] b )
	{
		if ( rows == null )  newTable(32);

		int h = hashme(r,c);
		while ( true )
		{
			// Masking keeps the index in range and non-negative, even when the hash is negative.
			h &= hashsize - 1;
			if ( rows[h] == -1 )
			{
				++hashcount;
				rows[h] = r;
				columns[h] = c;
				strings[h] =  s;
				bytes[h] = b;
				// The table grows when it is 3/4 full (24 of 32 slots), which keeps an empty slot
				// so probes always end; the old entries are then reinserted into a table of double
				// the size.
				if ( hashcount == hashfull )
				{
					int[] oldrows = rows;
					int[] oldcolumns = columns;
					String[] oldstrings = strings;
					byte[][] oldbytes = bytes;
					int oldsize = hashsize;

					newTable(oldsize<<1);
					for ( int i=0; i<oldsize; ++i )
					{
						if ( oldrows[i] == -1 )  continue;
						h = hashme(oldrows[i], oldcolumns[i]);
						while ( true )
						{
							h &= (hashsize-1);
							if ( rows[h] == -1 )  break;
							h += HASH_SKIP;
						}
						rows[h] = oldrows[i];
						columns[h] = oldcolumns[i];
						strings[h] = oldstrings[i];
						bytes[h] = oldbytes[i];
					}
				}
				break;
			}
			// For an existing key the values are replaced and the count stays unchanged.
			if ( rows[h] == r  &&  columns[h] == c )
			{
				strings[h] = s;
				bytes[h] = b;
				break;
			}
			h += HASH_SKIP;
		}
	}


	public String getString ( int r, int c )
	{
		int i = find(r,c);
		if ( i == -1 )  return null;
		return strings[i];
	}


	public byte [] getBytes ( int r, int c )
	{
		int i = find(r,c);
		if ( i == -1 )  return null;
		return bytes[i];
	}


	private int find ( int r, int c )
	{
		if ( rows == null )  return -1;
		int h = hashme(r,c);
		while ( true )
		{
			h &= (hashsize-1);
			if ( rows[h] == -1 )  return -1;
			if ( rows[h] == r  &&  columns[h] == c )  return h;
			h += HASH_SKIP;
		}
	}


	private void newTable ( int size )
	{
		rows = new int[size];
		columns = new int[size];
		strings = new String[size];
		bytes = new byte[size][];
		for ( int i=0; i<size; )  rows[i++] = -1;
		hashsize = size;
		hashfull = (size*3)>>2;
	}

};
