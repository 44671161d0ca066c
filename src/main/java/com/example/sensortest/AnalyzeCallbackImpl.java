/*
 * Collects the double-tap detector's analysis events: each success or failure callback increments
 * its own counter and, when a report writer has been set, appends one line describing it.
 * getSummeryResult turns the counters into a text block whose line separator depends on its flag.
 * cleanCounters zeroes the counters and setInputTimes records the expected try count that heads
 * the summary. The WaveFormView given to the constructor is the detector's sensor-data callback.
 * It is told where each tap window starts and when point-list checking begins.
 */
package com.example.sensortest;

import com.example.sensortest.widgets.WaveFormView;
import com.velnenor.android.addoncamera.selfportrait.doubletapgesture.AnalyzeData;
import com.velnenor.android.addoncamera.selfportrait.doubletapgesture.DoubleTapGestureDetect;
import com.velnenor.android.addoncamera.selfportrait.doubletapgesture.ISensorDataCallback;

import java.io.BufferedWriter;
import java.io.IOException;

public class AnalyzeCallbackImpl implements DoubleTapGestureDetect.AnalyzeCallback
  {
     private final static String  TAG = "DoubleTapping";
     /**
      * One counter per analyzer event. Each is incremented only by its callback below and printed
      * by getSummeryResult.
      */
     private int mSuccessTapNum=0;
     private int mXYValueInvalid = 0;
     private int mLastPeakTimeInvalid = 0;
     private int mDetectStableInvalid= 0;
     private int mMaxTapNumInvalid=0;
     private int mSlopeAndAmpInvalid=0;
     private int mPeakPointNotInPeakList=0;
     /**
      * Counts every point passed to onAddPointToList, peak or not.
      */
     private int mPointListNum=0;
     /**
      * Expected number of tries. setInputTimes supplies it rather than any callback counting it,
      * and the summary prints it first.
      */
     private int mInputTryTimes = 0;
     /**
      * Optional report sink. While it is null the callbacks still count but write nothing, and
      * this class never flushes or closes it.
      */
     private BufferedWriter mOutLogBufferedWriter;
     private WaveFormView mWaveForm;
     public AnalyzeCallbackImpl(WaveFormView waveForm) {
         mWaveForm = waveForm;
     }
     @Override
     public ISensorDataCallback getDataCallback(){
         return mWaveForm;
     }
     public void setOutLogBufferedWriter(BufferedWriter buffedWriter)
      {
         mOutLogBufferedWriter = buffedWriter;
      }
      
     /**
      * Each counter line already ends in "\r" before the separator is appended. With isPhone true
      * a line therefore ends "\r\r\n", otherwise "\r\r", and three separators come before the
      * header.
      */
     public String getSummeryResult(boolean isPhone)
     {
         String enter = "";
         if( isPhone )
         {
             enter = "\r\n";
         }else
         {
             enter = "\r";
         }
         
         String tryNum = "Input Try count :"+mInputTryTimes+"\r";
         String sc = "Total Success count :"+mSuccessTapNum + "\r";
         String xyvalInv = "Fail since XY Offset count :" +mXYValueInvalid + "\r";
         String lastPeakInv = "Fail since Peak time count:" + mLastPeakTimeInvalid + "\r";
         String DectableStableInv = "Fail since detect stable :"+ mDetectStableInvalid + "\r";
         String tapNumInv = "Fail since Tap Num invalid :"+mMaxTapNumInvalid +"\r";
         String pointNotInList = "Fail since Peak Point Not in Peak List :"+ mPeakPointNotInPeakList+"\r";
         String ampADSlopeInv = "Fail since Slope and Amp is invalid :" + mSlopeAndAmpInvalid+"\r";
          
         String str = enter + enter + enter;
         str += "------------------Summery the Log-----------------"+enter;
         str += tryNum + enter;
         str += sc + enter;
         str += xyvalInv + enter;
         str += lastPeakInv + enter;
         str += DectableStableInv + enter;
         str += tapNumInv + enter;
         str += pointNotInList + enter;
         str += ampADSlopeInv + enter;
         
         return str;
     }
     /**
      * Zeroes the try count too, so setInputTimes must be called again for the summary to show it.
      */
     public void cleanCounters()
     {
         mSuccessTapNum=0;
         mXYValueInvalid = 0;
         mLastPeakTimeInvalid = 0;
         mDetectStableInvalid= 0;
         mMaxTapNumInvalid=0;
         mSlopeAndAmpInvalid=0;
         mPeakPointNotInPeakList=0;
         mPointListNum=0;
         mInputTryTimes = 0;
     }
     public void setInputTimes(int tryTimes)
     {
         mInputTryTimes = tryTimes;
     }
     /**
      * Each event callback below counts its event and writes one line to the report writer, when
      * one is set.
      */
     private void writeLog(String line) {
         if (mOutLogBufferedWriter != null) {
             try {
                 // A failed write is printed and dropped. The caller has already incremented its
                 // counter, so the summary still counts the event.
                 mOutLogBufferedWriter.write(line + "\r");
             } catch (IOException e) {
                 e.printStackTrace();
             }
         }
     }
     @Override
     public void onSuccessTap() {
         mSuccessTapNum++;
         writeLog("Success tap");
     }
     @Override
     public void onXYValueInvalid(float xOffset, float yOffset) {
         mXYValueInvalid++;
         writeLog("Fail since XY Offset x:" + xOffset + " y:" + yOffset);
     }
     @Override
     public void onLastPeakTimeInvalid(long value) {
         mLastPeakTimeInvalid++;
         writeLog("Fail since Peak time:" + value);
     }
     @Override
     public void onDetectStableInvalid(int maxsSize,
             int count,
             int amplitudeCount,
             int slopeCount,
             float amplitude,
             float slope,
             float minAmplitude,
             float minSlop)
     {
         mDetectStableInvalid++;
         // Only the count reaches the log line; the sizes, amplitudes and slopes passed in are
         // ignored.
         writeLog("Fail since detect stable count:" + count);
     }
     @Override
     public void onMaxTapNumInvalid(int tapNum){
         mMaxTapNumInvalid++;
         writeLog("Fail since Tap Num invalid:" + tapNum);
     }
     @Override
     public void onAddPointToList(float z, boolean isPeak, AnalyzeData data){
         mPointListNum++;
         // The first point of a tap window starts the analysis trace and its marker.
         if (isPeak && mWaveForm != null) {
             mWaveForm.startAnalysis(data);
         }
     }
     
     @Override
     public void onStartCheckPointList(){
         if(mWaveForm != null)
         {
             // Closes the trace that startAnalysis opened in onAddPointToList, once the detector
             // starts checking its point list.
             mWaveForm.endAnalysis();
         }
     }
     @Override
     public void onPeakPointNotInPeakList()
     {
         mPeakPointNotInPeakList++;
         writeLog("Fail since Peak Point Not in Peak List");
     }
     @Override
     public void onAmplitudeAndSlopeInvalid( float amplitude, float slope, float minSlope )
     {
         mSlopeAndAmpInvalid++;
         writeLog("Fail since Slope and Amp amplitude:" + amplitude + " slope:" + slope);
     }
     
     /**
      * Single-point results and detect messages are neither counted nor logged.
      */
     @Override
     public void onFindOnePoint(float amplitude, float slope,boolean isValid)
     {
     }
     @Override
     public void onSendDetectMessage( int maxsSize,int count)
     {
     }
     
 }
