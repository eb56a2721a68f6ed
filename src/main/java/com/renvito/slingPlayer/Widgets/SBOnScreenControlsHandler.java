/*
 * Builds an on-screen remote-control strip with four tabs (DVR, d-pad, keypad, misc) over a parent
 * view, and sends remote commands through the shared PlayerEngine. The outer class owns the four
 * command lists and the flags. Its inner RemoteTabHandler is created in the outer constructor; it
 * allocates those lists, has the engine fill them, builds a sub-view only for each non-empty list
 * and wires up the tab icons. Streaming-menu options arrive through onStreamingMenuClick, which
 * may send an IR code first and then tells the tab handler to switch tab and show itself. Tab taps
 * are accepted only while click sync is on and the inner timer has expired, so at most one tab
 * change happens per timer interval. ResetAllTabs tears the views down and drops the lists, and
 * nothing here rebuilds them.
 */
package com.renvito.slingPlayer.Widgets;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.vending.licensing.R;
import com.renvito.slingPlayer.Activities.SBSettings;
import com.renvito.slingPlayer.Analytics.SlingAnalytics;
import com.renvito.slingPlayer.Animation.SBOnscreenCtlAnimationHandler;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEngine;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.tsRemoteCmd;
import com.renvito.slingPlayer.SlingPlayerApplication;
import com.renvito.slingPlayer.UiUtilities.SBLogger;
import com.renvito.slingPlayer.UiUtilities.SBUiTimer;

import java.util.Vector;

public class SBOnScreenControlsHandler
{
    /**
     * After an accepted tab tap, this value is passed as both interval arguments of
     * SBUiTimer.start; further tab taps are ignored until that timer calls onExpired.
     */
    public static final int UI_TIMER_INTERVAL = 1000;

    /**
     * Command list for each tab, allocated by RemoteTabHandler's constructor and filled in place
     * by PlayerEngine.GetRemoteCommandsList. An empty list means that tab gets no sub-view and its
     * icon is made unclickable.
     */
    private Vector<tsRemoteCmd> m_DVRList = null;

    private Vector<tsRemoteCmd> m_KeypadList = null;

    private Vector<tsRemoteCmd> m_DPadList = null;

    private Vector<tsRemoteCmd> m_MiscList = null;

    /**
     * Cached by IsMenuPresent. SendMenuCommand sends only what this holds, so it sends nothing
     * until IsMenuPresent has found a command.
     */
    private tsRemoteCmd mMenuCommand = null;

    /**
     * Cached by IsLastCommandPresent and sent by SendLastChannel, in the same way as the menu
     * command.
     */
    private tsRemoteCmd mLastChannel = null;

    /**
     * Fetched lazily from the application object; SendGuideCommand and SendDVRCommand refetch it
     * on every call.
     */
    private PlayerEngine mPlayerEngine = null;

    /**
     * When true, CreateAllTabs tries to restore the tab saved in SBSettings instead of always
     * opening on the keypad tab.
     */
    private boolean m_bFirst = true;

    /**
     * Set by ShowControls and read by RemoteTabHandler.ShowScreen to choose the fade-animation
     * path over a plain visibility change.
     */
    private boolean m_bAnimate = false;

    RemoteTabHandler m_TabHandler = null;

    /**
     * Gate for tab taps in RemoteTabHandler.onClick. It starts false, so taps do nothing until
     * ControlClickSync(true) or a streaming-menu click turns it on.
     */
    private boolean m_bClickSync = false;

    /**
     * Tab kinds. _val is the number returned by GetCurrentTabType and compared with the saved
     * SBSettings tab value in CreateAllTabs, so these numbers must stay in step with what is
     * stored.
     */
    public static enum RemoteFunctionType
    {

        REMOTE_TAB_DVR(0),
        REMOTE_TAB_DPAD(1),
        REMOTE_TAB_KEYPAD(2),
        REMOTE_TAB_MISC(3);
        int _val;
        
        RemoteFunctionType(int val) {
        	_val = val;
        };
    }

    public SBOnScreenControlsHandler( Activity aActivity, ViewGroup aParent, SBOnScreenKeyPad.OnScreenKeyPadListener aKeyPadListener,
            boolean aFirst )
    {
        // Stored before the tab handler is built because CreateAllTabs reads it during that
        // construction. Building the handler also queries the player engine, so the engine must
        // already be available from SlingPlayerApplication.
        m_bFirst = aFirst;
        m_TabHandler = new RemoteTabHandler( aActivity, aParent, aKeyPadListener );
    }

    public void ShowControls( final boolean aShow, final boolean aAnimate )
    {
        // Saved first because ShowScreen reads it within this same call.
        m_bAnimate = aAnimate;
        m_TabHandler.ShowScreen( aShow );

    }

    public int GetCurrentTabType()
    {
        // Yields 0 to 3, the _val of the tab currently selected.
        return m_TabHandler.GetTabState()._val;
    }

    public boolean IsDPADPresent()
    {
        // Reads the list filled when the tab handler was built; the list is set to null by
        // ResetAllTabs.
        return m_DPadList.size() != 0;
    }

    public boolean IsDVRPresent()
    {
        return m_DVRList.size() != 0;
    }

    /***
     * Check if menu command is present
     */
    public boolean IsMenuPresent()
    {
        // The engine is fetched on first use, and the menu command is re-read on every call,
        // refreshing the cached value that SendMenuCommand sends.
        if( mPlayerEngine == null )
        {
            mPlayerEngine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
        }
        mMenuCommand = mPlayerEngine.GetRemoteMenuCommand();

        return mMenuCommand != null;
    }

    /**
     * Check if Last channel is present
     */
    public boolean IsLastCommandPresent()
    {
        if( mPlayerEngine == null )
        {
            mPlayerEngine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
        }
        mLastChannel = mPlayerEngine.GetRemoteLastChannel();

        return mLastChannel != null;
    }

    public boolean isDVRKeyPresent()
    {
        boolean lbDVRPresent = false;

        // The size check keeps get within range: the DVR key sits at a fixed index, so a list no
        // longer than that index reports false rather than being read.
        if( m_DVRList != null && m_DVRList.size() > PlayerEngine.eDVRCmdIndex.DVR_Dvr.GetCmd() )
        {
            tsRemoteCmd lCommand = m_DVRList.get( PlayerEngine.eDVRCmdIndex.DVR_Dvr.GetCmd() );
            lbDVRPresent = lCommand != null;
        }

        return lbDVRPresent;
    }

    // Send the guide command from the d-pad list
    private boolean SendGuideCommand()
    {
        // The guide command is read at its fixed d-pad index. A null entry is only logged, and
        // nothing is sent.
        tsRemoteCmd lCommand = m_DPadList.get( PlayerEngine.eDPADCmdIndex.DPAD_ProgramGuide.GetCmd() );
        if( lCommand == null )
        {
            SBLogger.LOGString( "OnScreenControlHandler", "command is null and dpadlist count is "
                    + m_DPadList.size() );
        }
        else
        {
            mPlayerEngine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
            if( mPlayerEngine == null )
            {
                SBLogger.LOGString( "OnScreenControlHandler", "Engine is null." );
            }
            mPlayerEngine.SendRemoteCommand( lCommand.getIRCode() );
        }

        // Returns true whether or not a command was sent.
        return true;
    }

    public boolean SendDVRCommand()
    {
        // Reads the entry at the DVR key's fixed index, so the list must be long enough for that
        // index, as isDVRKeyPresent checks. The IR code is sent only for a non-null entry, and
        // true is returned either way.
        tsRemoteCmd lCommand = m_DVRList.get( PlayerEngine.eDVRCmdIndex.DVR_Dvr.GetCmd() );

        if( lCommand != null )
        {
            mPlayerEngine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
            mPlayerEngine.SendRemoteCommand( lCommand.getIRCode() );
        }

        return true;
    }

    // Send menu command
    private boolean SendMenuCommand()
    {
        // Null unless the latest IsMenuPresent call found a menu command; in that case false is
        // returned and nothing is sent.
        if( mMenuCommand == null )
        {
            return false;
        }

        if( mPlayerEngine == null )
        {
            mPlayerEngine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
        }

        mPlayerEngine.SendRemoteCommand( mMenuCommand.getIRCode() );

        return true;
    }

    // Send last channel command
    private boolean SendLastChannel()
    {
        // Null unless the latest IsLastCommandPresent call found a command; in that case nothing
        // is sent.
        if( mLastChannel == null )
        {
            return false;
        }

        if( mPlayerEngine == null )
        {
            mPlayerEngine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
        }

        mPlayerEngine.SendRemoteCommand( mLastChannel.getIRCode() );

        return true;
    }

    public void onStreamingMenuClick( final int nMenuOption )
    {
        // Options 101 and 100 send the guide or DVR command and then switch tabs. Options 109 and
        // 110 only send the menu or last-channel command and leave the tabs alone. Any other
        // option goes only to the tab handler. Example: 100 sends the DVR IR code; the tab handler
        // then selects the d-pad tab, shows the strip and turns click sync on.
        switch( nMenuOption )
        {
            case 101:
            {
                SendGuideCommand();
                m_TabHandler.onStreamingMenuClick( nMenuOption );
            }
                break;

            case 100:
            {
                SendDVRCommand();
                m_TabHandler.onStreamingMenuClick( nMenuOption );
                break;
            }

            // No tab change or show happens here, so click sync is left as it was.
            case 109:
                SendMenuCommand();
                break;

            case 110:
                SendLastChannel();
                break;

            // For these options the tab handler keeps its current tab but still redraws it, shows
            // the strip and re-enables tab taps.
            default:
                m_TabHandler.onStreamingMenuClick( nMenuOption );
            break;
        }

    }

    public void ResetAllTabs()
    {
        // Views are detached first, sub-views and then the tab strip, while the tab handler still
        // holds them. The lists are then emptied and dropped. Nothing here recreates the lists or
        // the tab handler, so calls that read them belong before this one.
        m_TabHandler.RemoveAllViewsFromTree();
        m_TabHandler.RemoveFromTree();

        m_DVRList.clear();
        m_DVRList = null;

        m_KeypadList.clear();
        m_KeypadList = null;

        m_DPadList.clear();
        m_DPadList = null;

        m_MiscList.clear();
        m_MiscList = null;

        m_TabHandler = null;
    }

    public void ControlClickSync( final boolean aFlag )
    {
        // Off makes RemoteTabHandler.onClick ignore tab taps; the tab handler's
        // onStreamingMenuClick turns it back on.
        m_bClickSync = aFlag;
    }

    /**
     * Owns the tab strip view, the four sub-views and the current tab, and reacts to tab taps and
     * timer expiry. It reads and writes the outer class's lists and flags directly.
     */
    class RemoteTabHandler implements View.OnClickListener, SBUiTimer.SBUiTimerCompleted
    {
        /**
         * True while taps may change the tab. onClick clears it and starts m_TabTimer, and
         * onExpired sets it again. It starts true, so the first tap is accepted.
         */
        private boolean m_bTimerExp = true;

        /**
         * Replaced by CreateAllTabs during construction, so callers never see this starting value.
         */
        RemoteFunctionType m_State = RemoteFunctionType.REMOTE_TAB_DVR;

        // Items which make up the main remote tab
        ViewGroup m_RemoteTab = null;

        /**
         * Holds the tab strip and every sub-view, and is the view passed to each sub-view's
         * RemoveFromTree.
         */
        ViewGroup m_Parent = null;

        /**
         * Each of these four sub-views is created only when its command list is non-empty, so any
         * of them may be null and is checked before use.
         */
        SBOnScreenDVR m_DVR = null;

        SBRemoteDPadFlipper m_DPAD = null;

        SBOnScreenKeyPadWrapper m_KeyPad = null;

        SBMiscRemoteOptions m_Misc = null;

        Activity m_activity = null;

        /**
         * Tab icons. Their images mark the selected tab, and their clickability follows whether
         * the matching list has commands.
         */
        ImageView m_Tab_DVR = null;

        ImageView m_Tab_DPAD = null;

        ImageView m_Tab_Keypad = null;

        ImageView m_Tab_Misc = null;

        /**
         * Registered for top fade-in and fade-out in the constructor and used by ShowScreen when
         * animating.
         */
        SBOnscreenCtlAnimationHandler m_AnimationHandler = null;

        /**
         * Created with this handler as its completion callback, so expiry arrives in onExpired.
         */
        SBUiTimer m_TabTimer = null;
        
        SBOnScreenKeyPad.OnScreenKeyPadListener mKeyPadListener = null;

        public RemoteTabHandler( Activity aActivity, ViewGroup aParent, SBOnScreenKeyPad.OnScreenKeyPadListener aKeyPadListener )
        {
            m_activity = aActivity;
            m_Parent = aParent;

            // The layout is inflated straight into aParent, so the tab strip is then looked up
            // through aParent.
            m_activity.getLayoutInflater().inflate( R.layout.remotetab, aParent );
            m_RemoteTab = (ViewGroup)aParent.findViewById( R.id.RemoteTab );

            // set up the click listeners
            m_Tab_DVR = (ImageView)m_RemoteTab.findViewById( R.id.RemoteTab_DVR );
            // Each icon routes its taps to onClick below. The icons are found before
            // CreateAllTabs, which sets their images and clickability.
            m_Tab_DVR.setOnClickListener( this );

            m_Tab_DPAD = (ImageView)m_RemoteTab.findViewById( R.id.RemoteTab_Dpad );
            m_Tab_DPAD.setOnClickListener( this );

            m_Tab_Keypad = (ImageView)m_RemoteTab.findViewById( R.id.RemoteTab_Keypad );
            m_Tab_Keypad.setOnClickListener( this );

            m_Tab_Misc = (ImageView)m_RemoteTab.findViewById( R.id.RemoteTab_Misc );
            m_Tab_Misc.setOnClickListener( this );

            // The outer lists are allocated here, before CreateAllTabs, because the engine fills
            // these same objects in place.
            m_DVRList = new Vector<tsRemoteCmd>();
            m_KeypadList = new Vector<tsRemoteCmd>();
            m_DPadList = new Vector<tsRemoteCmd>();
            m_MiscList = new Vector<tsRemoteCmd>();

            mKeyPadListener = aKeyPadListener;
            
            m_AnimationHandler = new SBOnscreenCtlAnimationHandler( m_activity, m_RemoteTab );

            m_AnimationHandler.SetAnimationTypes( SBOnscreenCtlAnimationHandler.SBOnscreenCtlAnimationType.TOP_FADE_IN );
            m_AnimationHandler.SetAnimationTypes( SBOnscreenCtlAnimationHandler.SBOnscreenCtlAnimationType.TOP_FADE_OUT );

            m_TabTimer = new SBUiTimer( this, true );
            // Create subtabs
            CreateAllTabs();

        }

        public void RemoveFromTree()
        {
            // Detaches only the tab strip; RemoveAllViewsFromTree removes the sub-views
            // separately.
            m_Parent.removeView( m_RemoteTab );
            m_RemoteTab = null;
        }

        public void ShowScreen( final boolean aShow )
        {
            // With animation, showing fades in and makes clickable only the icons whose lists have
            // commands, while hiding makes every icon unclickable and fades out without setting
            // the strip's visibility here. Without animation, only the visibility is switched, and
            // clickability is left as it was.
            if( m_bAnimate == true )
            {
                if( aShow )
                {
                    m_AnimationHandler
                            .DoAnimation( SBOnscreenCtlAnimationHandler.SBOnscreenCtlAnimationType.TOP_FADE_IN );
                    if( m_DVRList != null && m_DVRList.size() > 0 )
                    	m_Tab_DVR.setClickable(true);
                    
                    if( m_DPadList != null && m_DPadList.size() > 0 )
                    	m_Tab_DPAD.setClickable(true);
                    
                    if( m_KeypadList != null && m_KeypadList.size() > 0 )
                    	m_Tab_Keypad.setClickable(true);

                    if( m_MiscList != null && m_MiscList.size() > 0 )
                    	m_Tab_Misc.setClickable(true);
                    
                    m_RemoteTab.setVisibility( View.VISIBLE );
                }
                else
                {
                	m_Tab_DPAD.setClickable(false);
                	m_Tab_DVR.setClickable(false);
                	m_Tab_Keypad.setClickable(false);
                	m_Tab_Misc.setClickable(false);
                	m_AnimationHandler.DoAnimation( SBOnscreenCtlAnimationHandler.SBOnscreenCtlAnimationType.TOP_FADE_OUT );
                }
            }
            else
            {
                m_RemoteTab.setVisibility( aShow ? View.VISIBLE : View.GONE );
            }

            // Only the current tab's sub-view follows the show or hide; the others keep whatever
            // visibility SetUpTabState gave them.
            if( m_State == RemoteFunctionType.REMOTE_TAB_DVR && m_DVR != null )
            {
                m_DVR.SetVisibility( aShow, m_bAnimate );
            }
            if( m_State == RemoteFunctionType.REMOTE_TAB_DPAD && m_DPAD != null )
            {
                m_DPAD.SetVisibility( aShow, m_bAnimate );
            }
            if( m_State == RemoteFunctionType.REMOTE_TAB_KEYPAD && m_KeyPad != null )
            {
                m_KeyPad.SetVisibility( aShow, m_bAnimate );
            }
            if( m_State == RemoteFunctionType.REMOTE_TAB_MISC && m_Misc != null )
            {
                m_Misc.SetVisibility( aShow, m_bAnimate );
            }
        }

        /**
         * @return Returns the state.
         */
        public RemoteFunctionType GetTabState()
        {
            return m_State;
        }

        /**
         * @param a_state
         *            The state to set.
         */
        public void SetTabState( RemoteFunctionType a_state )
        {
            // Sets the tab directly; unlike a tap, this skips the click-sync and timer gates.
            this.m_State = a_state;
            // Update the tab views for the new state
            SetUpTabState();
        }

        public void RemoveAllViewsFromTree()
        {
            // Remove all the view from the tree
            if( m_DPAD != null )
            {
                // Each sub-view removes itself from the shared parent and is then dropped, so
                // later ShowScreen or SetUpTabState calls skip it.
                m_DPAD.RemoveFromTree( m_Parent );
                m_DPAD = null;
            }
            if( m_KeyPad != null )
            {
                m_KeyPad.RemoveFromTree( m_Parent );
                m_KeyPad = null;
            }
            if( m_DVR != null )
            {
                m_DVR.RemoveFromTree( m_Parent );
                m_DVR = null;
            }
            if( m_Misc != null )
            {
                m_Misc.RemoveFromTree( m_Parent );
                m_Misc = null;
            }
        }

        public void CreateAllTabs()
        {
            PlayerEngine lEngine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();

            // The video input is initialised before the command lists are requested from the same
            // engine.
            lEngine.InitializeVideoInput();

            // Fills the four outer lists in place; the checks below read them right afterwards.
            lEngine.GetRemoteCommandsList( m_DVRList, m_KeypadList, m_DPadList, m_MiscList );

            // A non-empty list gets its sub-view, built on the shared parent. An empty list leaves
            // the sub-view null and its icon unclickable.
            if( m_DVRList != null && m_DVRList.size() > 0 )
            {
                m_DVR = new SBOnScreenDVR();
                m_DVR.SetControlProps( m_activity, m_Parent, m_DVRList );
            }
            else
            {
            	m_Tab_DVR.setClickable(false);
            }
            if( m_DPadList != null && m_DPadList.size() > 0 )
            {
                m_DPAD = new SBRemoteDPadFlipper();
                m_DPAD.SetControlProps( m_activity, m_Parent, m_DPadList );
            }else
            {
            	m_Tab_DPAD.setClickable(false);
            }
            if( m_KeypadList != null && m_KeypadList.size() > 0 )
            {
                m_KeyPad = new SBOnScreenKeyPadWrapper(mKeyPadListener);
                m_KeyPad.SetKeyPadMode( 2 );
                m_KeyPad.SetControlProps( m_activity, m_Parent, m_KeypadList );
            }
            else
            {
            	m_Tab_Keypad.setClickable(false);
            }
            if( m_MiscList != null && m_MiscList.size() > 0 )
            {
                m_Misc = new SBMiscRemoteOptions();
                m_Misc.SetControlProps( m_activity, m_Parent, m_MiscList );
            } else
            {
            	m_Tab_Misc.setClickable(false);
            }
            // Default to the keypad tab
            m_State = RemoteFunctionType.REMOTE_TAB_KEYPAD;
            RemoteFunctionType prevtab = RemoteFunctionType.REMOTE_TAB_KEYPAD;
            // A saved tab is used only when m_bFirst is set, the saved value is non-negative and
            // that tab's sub-view exists; otherwise the keypad stays. Example: a saved value of 1
            // with an empty d-pad list leaves m_DPAD null, and no other branch matches 1, so the
            // keypad tab is kept.
            if( m_bFirst )
            {
                int tab = SBSettings.getRemoteTabSetting();
                if( tab >= 0 ) // negative means no saved tab
                {
                    if( m_DPAD != null && tab == RemoteFunctionType.REMOTE_TAB_DPAD._val )
                    {
                        prevtab = RemoteFunctionType.REMOTE_TAB_DPAD;
                    }
                    else if( m_DVR != null && tab == RemoteFunctionType.REMOTE_TAB_DVR._val )
                    {
                        prevtab = RemoteFunctionType.REMOTE_TAB_DVR;
                    }
                    else if( m_KeyPad != null && tab == RemoteFunctionType.REMOTE_TAB_KEYPAD._val )
                    {
                        prevtab = RemoteFunctionType.REMOTE_TAB_KEYPAD;
                    }
                    else if( m_Misc != null && tab == RemoteFunctionType.REMOTE_TAB_MISC._val )
                    {
                        prevtab = RemoteFunctionType.REMOTE_TAB_MISC;
                    }
                }
            }

            // Only the icons are set for the chosen tab. No sub-view visibility changes here; that
            // waits for ShowScreen or SetUpTabState.
            if( prevtab == RemoteFunctionType.REMOTE_TAB_DVR )
            {
                m_State = RemoteFunctionType.REMOTE_TAB_DVR;
                m_Tab_DVR.setImageResource(R.drawable.main_play_select);
                m_Tab_DPAD.setImageResource(R.drawable.main_dpad);
                m_Tab_Keypad.setImageResource(R.drawable.main_keypad);
                m_Tab_Misc.setImageResource(R.drawable.main_misc);
            }
            else if( prevtab == RemoteFunctionType.REMOTE_TAB_DPAD )
            {
                m_State = RemoteFunctionType.REMOTE_TAB_DPAD;
                m_Tab_DPAD.setImageResource(R.drawable.main_dpad_select);
                m_Tab_DVR.setImageResource(R.drawable.main_play);
                m_Tab_Keypad.setImageResource(R.drawable.main_keypad);
                m_Tab_Misc.setImageResource(R.drawable.main_misc);
            }
            else if( prevtab == RemoteFunctionType.REMOTE_TAB_KEYPAD )
            {
                m_State = RemoteFunctionType.REMOTE_TAB_KEYPAD;
                m_Tab_Keypad.setImageResource(R.drawable.main_keypad_select);
                m_Tab_DVR.setImageResource(R.drawable.main_play);
                m_Tab_DPAD.setImageResource(R.drawable.main_dpad);
                m_Tab_Misc.setImageResource(R.drawable.main_misc);
            }
            else if( prevtab == RemoteFunctionType.REMOTE_TAB_MISC )
            {
                m_State = RemoteFunctionType.REMOTE_TAB_MISC;
                m_Tab_Misc.setImageResource(R.drawable.main_misc_select);
                m_Tab_DVR.setImageResource(R.drawable.main_play);
                m_Tab_DPAD.setImageResource(R.drawable.main_dpad);
                m_Tab_Keypad.setImageResource(R.drawable.main_keypad);
            }
        }

        private void SetUpTabState()
        {
            // Every existing sub-view is first hidden without animation, so at most one is shown
            // once this method returns.
            if( m_DPAD != null )
            {
                m_DPAD.SetVisibility( false, false );
            }
            if( m_DVR != null )
            {
                m_DVR.SetVisibility( false, false );
            }
            if( m_KeyPad != null )
            {
                m_KeyPad.SetVisibility( false, false );
            }
            if( m_Misc != null )
            {
                m_Misc.SetVisibility( false, false );
            }

            // The chosen sub-view fades in and its icon is selected. If the current tab has no
            // sub-view, nothing is shown and the icons keep their last images.
            if( m_State == RemoteFunctionType.REMOTE_TAB_DVR && m_DVR != null )
            {
                if( m_DVR != null )
                    m_DVR.SetVisibility( true, true );
                m_Tab_DVR.setImageResource(R.drawable.main_play_select);
                m_Tab_DPAD.setImageResource(R.drawable.main_dpad);
                m_Tab_Keypad.setImageResource(R.drawable.main_keypad);
                m_Tab_Misc.setImageResource(R.drawable.main_misc);
            }
            else if( m_State == RemoteFunctionType.REMOTE_TAB_DPAD && m_DPAD != null )
            {
                if( m_DPAD != null )
                    m_DPAD.SetVisibility( true, true );
                m_Tab_DPAD.setImageResource(R.drawable.main_dpad_select);
                m_Tab_DVR.setImageResource(R.drawable.main_play);
                m_Tab_Keypad.setImageResource(R.drawable.main_keypad);
                m_Tab_Misc.setImageResource(R.drawable.main_misc);
            }
            else if( m_State == RemoteFunctionType.REMOTE_TAB_KEYPAD && m_KeyPad != null )
            {
                if( m_KeyPad != null )
                    m_KeyPad.SetVisibility( true, true );
                m_Tab_Keypad.setImageResource(R.drawable.main_keypad_select);
                m_Tab_DVR.setImageResource(R.drawable.main_play);
                m_Tab_DPAD.setImageResource(R.drawable.main_dpad);
                m_Tab_Misc.setImageResource(R.drawable.main_misc);
            }
            else if( m_State == RemoteFunctionType.REMOTE_TAB_MISC && m_Misc != null )
            {
                if( m_Misc != null )
                    m_Misc.SetVisibility( true, true );
                m_Tab_Misc.setImageResource(R.drawable.main_misc_select);
                m_Tab_DVR.setImageResource(R.drawable.main_play);
                m_Tab_DPAD.setImageResource(R.drawable.main_dpad);
                m_Tab_Keypad.setImageResource(R.drawable.main_keypad);
            }
        }

        public void onClick( View v )
        {
            SBLogger.LOGString( "remote_tab_button", "onClick ++" );
            // A tap counts only when click sync is on and the previous tap's timer has expired.
            // Tapping the tab already shown changes nothing, but it still starts the timer and
            // records the analytics action.
            if( m_bTimerExp && m_bClickSync )
            {
                if( v == m_Tab_DVR && m_State != RemoteFunctionType.REMOTE_TAB_DVR )
                {
                    m_State = RemoteFunctionType.REMOTE_TAB_DVR;
                    SetUpTabState();
                }
                else if( v == m_Tab_DPAD && m_State != RemoteFunctionType.REMOTE_TAB_DPAD )
                {
                    m_State = RemoteFunctionType.REMOTE_TAB_DPAD;
                    SetUpTabState();
                }
                else if( v == m_Tab_Keypad && m_State != RemoteFunctionType.REMOTE_TAB_KEYPAD )
                {
                    m_State = RemoteFunctionType.REMOTE_TAB_KEYPAD;
                    SetUpTabState();
                }
                if( ( v == m_Tab_Misc && m_State != RemoteFunctionType.REMOTE_TAB_MISC ) )
                {
                    m_State = RemoteFunctionType.REMOTE_TAB_MISC;
                    SetUpTabState();
                }
                m_TabTimer.start( 0,SBOnScreenControlsHandler.UI_TIMER_INTERVAL,false,SBOnScreenControlsHandler.UI_TIMER_INTERVAL );
                // Clearing this blocks further taps until onExpired runs.
                m_bTimerExp = false;
                
                SlingAnalytics.SetAction( 3, "" );
            }
            else
            {
                SBLogger.LOGString( "remote_tab_button", "did not choose anything ++" );
            }
        }

        public void onStreamingMenuClick( final int nMenuOption )
        {
            // Switches the tab to the appropriate view

            switch( nMenuOption )
            {
                // Both the guide option and the DVR option land on the d-pad tab; other options
                // keep the current tab.
                case 101:
                    m_State = RemoteFunctionType.REMOTE_TAB_DPAD;
                    break;

                case 100:
                    m_State = RemoteFunctionType.REMOTE_TAB_DPAD;
                    break;

                default:
                    // Do Nothing
                    break;
            }

            // SetUpTabState hides the other sub-views and shows the chosen one. ShowScreen then
            // shows the strip and applies the show once more to that sub-view with the current
            // animation flag.
            SetUpTabState();

            // Make the view visible
            ShowScreen( true );
            // Allow tab clicks again
            m_bClickSync = true;
        }

        public void onExpired( int aTimerData )
        {
            // Reopens tab taps and stops the timer until the next accepted tap restarts it.
            m_bTimerExp = true;
            m_TabTimer.stop();
        }
    }
}
