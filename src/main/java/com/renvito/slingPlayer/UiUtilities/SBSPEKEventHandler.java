/*
 * Hands player events from the thread that produces them to a single listener on the thread that
 * built the singleton. PushEvent queues an event, blocks its caller while no listener is
 * registered, then posts a Runnable that takes the head of the queue and passes it to the
 * listener. Some events reach no listener: either none is registered when the Runnable runs, or
 * FlushEvents drains the queue. Of those, only operation-complete events for initialize and stop
 * have any effect. The queue and the listener reference are guarded by this object's monitor,
 * which RegisterListener also uses to wake blocked pushers.
 */
package com.renvito.slingPlayer.UiUtilities;

import android.os.Handler;

import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerApp;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEngine;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEvents;

import fZv8zRr8Sk.LPT6;

import java.util.LinkedList;

public class SBSPEKEventHandler 
{
	//make it singleton. 
	private static SBSPEKEventHandler  mInstance = null;

	//only 1 event listener..
	private SBSPEKListener						mEventListener	= null;
	Handler										mHandler		= null;

	private LinkedList<OnPlayerEvent>			mEventQueue		= new LinkedList<OnPlayerEvent>();

	/**
	 * Handler() binds to the calling thread's looper, so posted Runnables and listener calls run
	 * on whichever thread first calls Init or GetInstance.
	 */
	private SBSPEKEventHandler()
	{
		mHandler = new Handler();
	}

	public static void Init() 
	{
		if ( mInstance == null ) 
		{
			mInstance = new SBSPEKEventHandler();
		}
	}
	public static SBSPEKEventHandler GetInstance()
	{
		Init();
		return mInstance;
	}

	public void RegisterListener(SBSPEKListener aListener)
	{
		SBLogger.LOGString("SBSPEKEventHandler", "RegisterListener++");
		synchronized(this)
		{
			mEventListener = aListener;
			// This wakes every thread blocked in PushEvent waiting for a listener.
			notifyAll();
		}
		SBLogger.LOGString("SBSPEKEventHandler", "RegisterListener--");
	}
	public void UnRegisterListener() 
	{
		SBLogger.LOGString("SBSPEKEventHandler", "UnRegisterListener++");
		synchronized(this)
		{
			mEventListener = null; 
		}
		SBLogger.LOGString("SBSPEKEventHandler", "UnRegisterListener--");
	}

	/**
	 * Drains the queue without calling the listener. An initialize completion marks the player
	 * initialized and applies the engine config, a stop completion is buffered for the streaming
	 * screen, and every other event is dropped. An exception stops the loop and leaves the
	 * remaining events queued.
	 */
	public void FlushEvents()
	{
		synchronized(this) 
		{
			while (!mEventQueue.isEmpty()) 
			{
				try 
				{
					OnPlayerEvent lEvent = mEventQueue.remove(); 

					//Special Case : If its the success init and there is no listener. then init should succeed.. 
					if(lEvent.GetEventType() == PlayerEvents.eSESlingPlayerEventType.E_SE_OperationComplete) 
					{
						if(lEvent.GetOperationStatusCode() == PlayerEvents.eSEOpCode.E_SE_Op_Player_Initialize) 
						{
							SBLogger.LOGString("SBSPEKEventHandler", "Player init success.  in Flush Events.");
							PlayerApp.SetInitializedCompleted(true);
							PlayerEngine Engine = PlayerApp.GetInstance().GetPlayerEngineInstance();
							Engine.SetLogFromConfig();
							Engine.SetLicenseCheckFromConfig();
						}
						else if(lEvent.GetOperationStatusCode() == PlayerEvents.eSEOpCode.E_SE_Op_Stop) 
						{
							SBLogger.LOGString("SBSPEKEventHandler", "Player init success.  in Flush Events.");
							PlayerApp.BufferEventsForStreamingScreen(lEvent);

						}
					}
					SBLogger.LOGString("SBSPEKEventHandler", "FlushEvents No listener");
				}
				catch (Exception anyException)
				{
					LPT6.gl7sbxP2iFWq8pSU5l(anyException);
					System.err.println("Caught an exception in FlushEvents - breaking out");
					break; 
				}  
			}
		}
	}

	/**
	 * Returns null on an empty queue. This happens when FlushEvents has already drained the events
	 * that earlier Runnables were posted for.
	 */
	private OnPlayerEvent getPlayerEvent()
	{
		synchronized(this)
		{
			OnPlayerEvent lEvent = null;
			if(!mEventQueue.isEmpty())
			{
				lEvent = mEventQueue.remove();
			}
			return lEvent;
		}
	}
	public void PushEvent(OnPlayerEvent aEvent)
	{
		synchronized( this )
		{
			// Each push queues one event and posts one Runnable, and each Runnable takes the
			// current head rather than aEvent, so delivery stays in FIFO order.
			mEventQueue.offer(aEvent);
			if(mEventListener == null) 
			{
				try
				{
					SBLogger.LOGString("SBSPEKEventHandler", "PushEvent No listener so waiting.");
					// This is a single wait, not a loop, so an interrupt or spurious wakeup also
					// lets the push continue with no listener. The Runnable then falls into the
					// no-listener case.
					wait();
				}
				catch(InterruptedException e) 
				{
					LPT6.gl7sbxP2iFWq8pSU5l(e);
					SBLogger.LOGString("SBSPEKEventHandler", "PushEvent Interruptted");
				}
			}
		}
		boolean lPosted = mHandler.post(new Runnable() 
		{
			@Override
			public void run()
			{
				OnPlayerEvent lEvent = getPlayerEvent();
				
				try 
				{
					if(lEvent != null)
					{
						if (mEventListener != null)
						{	
							mEventListener.handleSPEKEvent(lEvent);
						}
						else
						{
							//Special Case : If its the success init and there is no listener. then init should succeed.. 
							if(lEvent.GetEventType() == PlayerEvents.eSESlingPlayerEventType.E_SE_OperationComplete) 
							{
								if(lEvent.GetOperationStatusCode() == PlayerEvents.eSEOpCode.E_SE_Op_Player_Initialize) 
								{
									SBLogger.LOGString("SBSPEKEventHandler", "Player init success.");
									PlayerApp.SetInitializedCompleted(true);
									PlayerEngine Engine = PlayerApp.GetInstance().GetPlayerEngineInstance();
									Engine.SetLogFromConfig();
									Engine.SetLicenseCheckFromConfig();
								}
								else if(lEvent.GetOperationStatusCode() == PlayerEvents.eSEOpCode.E_SE_Op_Stop) 
								{
									SBLogger.LOGString("SBSPEKEventHandler", "Player init success.  in Flush Events.");
									PlayerApp.BufferEventsForStreamingScreen(lEvent);

								}
							}
							SBLogger.LOGString("SBSPEKEventHandler", "No listener PusEvent mEventQueue. thread");
						}
					}
				}
				catch (Exception anyException)
				{
					LPT6.gl7sbxP2iFWq8pSU5l(anyException);
					System.err.println("Caught an exception in run()");
				}
			}
		} );	
		// When posting fails, the event stays queued until a later Runnable or FlushEvents removes
		// it.
		if(!lPosted) 
		{
			SBLogger.LOGString("SBSPEKEventHandler", "Handler POST failed !!!!!");
		}
	}
}
