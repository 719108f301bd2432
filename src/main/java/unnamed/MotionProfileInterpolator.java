/*
 * Computes a one-dimensional motion profile for MotionLayout. The distance is covered in up to
 * three stages, each changing velocity linearly, shaped by a start velocity, an acceleration
 * limit, a velocity limit and a time budget. startMotion must run first: it picks the direction
 * and calls setupProfile, which fills the stage durations, velocities, boundary positions and the
 * phase count. getInterpolation maps elapsed time to a position offset from target and records
 * that time. getVelocity then reports the velocity at the recorded time.
 */
package unnamed;

public class MotionProfileInterpolator extends androidx.constraintlayout.motion.widget.MotionInterpolator {
   /**
    * accelDuration, coastDuration and decelDuration are the lengths of the first, second and third
    * linear velocity ramps, whatever each ramp does; the first may slow down and the second may
    * hold speed.
    */
   private float accelDuration;
   private float coastDuration;
   private float decelDuration;
   private float peakVelocity;
   private float startVelocity;
   private float target;
   private float elapsed;
   /**
    * accelDistance and cruisePosition are the positions at the end of the first and second stage.
    * endVelocity is the velocity at the end of the second stage.
    */
   private float accelDistance;
   private float cruisePosition;
   private float finalPosition;
   private float endVelocity;
   private boolean reversed;
   /**
    * Number of stages in use, from 1 to 3.
    */
   private int phase;

   public MotionProfileInterpolator() {
      this.reversed = false;
   }

   /**
    * Integrates the ramp of whichever stage elapsed falls in, starting from the position where the
    * previous stage ended. Past the last stage it returns that stage's end position, so later
    * times clamp.
    */
   private float positionAt(float elapsed) {
      float position;
      if(elapsed <= this.accelDuration) {
         position = this.startVelocity * elapsed + (this.peakVelocity - this.startVelocity) * elapsed * elapsed / (this.accelDuration * 2.0F);
      } else if(this.phase == 1) {
         position = this.accelDistance;
      } else {
         float elapsed2 = elapsed - this.accelDuration;
         if(elapsed2 < this.coastDuration) {
            position = this.accelDistance + this.peakVelocity * elapsed2 + (this.endVelocity - this.peakVelocity) * elapsed2 * elapsed2 / (2.0F * this.coastDuration);
         } else if(this.phase == 2) {
            position = this.cruisePosition;
         } else {
            elapsed2 -= this.coastDuration;
            if(elapsed2 < this.decelDuration) {
               position = this.cruisePosition + this.endVelocity * elapsed2 - this.endVelocity * elapsed2 * elapsed2 / (2.0F * this.decelDuration);
            } else {
               position = this.finalPosition;
            }
         }
      }

      return position;
   }

   /**
    * Chooses the stages by comparing the stopping distance v²/(2·accel) with dist. A zero velocity
    * is nudged to 1e-4 so the divisions by velocity below stay finite.
    */
   private void setupProfile(float velocity, float dist, float accel, float velocityMax, float durationMax) {
      if(velocity == 0.0F) {
         velocity = 1.0E-4F;
      }

      this.startVelocity = velocity;
      float accelTime = velocity / accel;
      float accelDist = accelTime * velocity / 2.0F;
      float peak;
      float stageValue;
      if(velocity < 0.0F) {
         // Here velocity points away from the target. peak² = accel·(dist + v²/(2·accel)) is the
         // speed at which speeding up from v and then braking to rest covers dist exactly. If peak
         // reaches velocityMax, a cruise stage at velocityMax is inserted instead.
         peak = (float)Math.sqrt((double)((dist - -velocity / accel * velocity / 2.0F) * accel));
         if(peak < velocityMax) {
            this.phase = 2;
            this.startVelocity = velocity;
            this.peakVelocity = peak;
            this.endVelocity = 0.0F;
            this.accelDuration = (peak - velocity) / accel;
            this.coastDuration = peak / accel;
            this.accelDistance = (velocity + peak) * this.accelDuration / 2.0F;
            this.cruisePosition = dist;
            this.finalPosition = dist;
         } else {
            this.phase = 3;
            this.startVelocity = velocity;
            this.peakVelocity = velocityMax;
            this.endVelocity = velocityMax;
            this.accelDuration = (velocityMax - velocity) / accel;
            this.decelDuration = velocityMax / accel;
            stageValue = (velocity + velocityMax) * this.accelDuration / 2.0F;
            float coastPosition = this.decelDuration * velocityMax / 2.0F;
            this.coastDuration = (dist - stageValue - coastPosition) / velocityMax;
            this.accelDistance = stageValue;
            this.cruisePosition = dist - coastPosition;
            this.finalPosition = dist;
         }
      } else if(accelDist >= dist) {
         // The motion cannot stop within dist at the accel limit, so one ramp from velocity to
         // zero lasts 2·dist/velocity. For example, velocity 4 and dist 2 give a duration of 1,
         // and positionAt(1) = 4 − 2 = 2.
         this.phase = 1;
         this.startVelocity = velocity;
         this.peakVelocity = 0.0F;
         this.accelDistance = dist;
         this.accelDuration = 2.0F * dist / velocity;
      } else {
         float cruiseDistance = dist - accelDist;
         float cruiseTime = cruiseDistance / velocity;
         // Cruises at the current velocity, then brakes, if that fits in durationMax. For example,
         // with velocity 2, accel 2 and dist 3, braking takes 1 and covers 1, and cruising covers
         // the other 2 in 1.
         if(cruiseTime + accelTime < durationMax) {
            this.phase = 2;
            this.startVelocity = velocity;
            this.peakVelocity = velocity;
            this.endVelocity = 0.0F;
            this.accelDistance = cruiseDistance;
            this.cruisePosition = dist;
            this.accelDuration = cruiseTime;
            this.coastDuration = accelTime;
         } else {
            // Solving (peak² − v²)/(2·accel) + peak²/(2·accel) = dist gives peak. For example,
            // accel 2, dist 4 and v near 0 give peak ≈ 2.83 and two stages of about 1.41 each.
            peak = accel * dist + velocity * velocity / 2.0F;
            stageValue = (float)Math.sqrt((double)peak);
            this.accelDuration = (stageValue - velocity) / accel;
            this.coastDuration = stageValue / accel;
            if(stageValue < velocityMax) {
               this.phase = 2;
               this.startVelocity = velocity;
               this.peakVelocity = stageValue;
               this.endVelocity = 0.0F;
               this.accelDistance = (velocity + stageValue) * this.accelDuration / 2.0F;
               this.cruisePosition = dist;
            } else {
               this.phase = 3;
               this.startVelocity = velocity;
               this.peakVelocity = velocityMax;
               this.endVelocity = velocityMax;
               this.accelDuration = (velocityMax - velocity) / accel;
               this.decelDuration = velocityMax / accel;
               stageValue = (velocity + velocityMax) * this.accelDuration / 2.0F;
               float decelDist = this.decelDuration * velocityMax / 2.0F;
               this.coastDuration = (dist - stageValue - decelDist) / velocityMax;
               this.accelDistance = stageValue;
               this.cruisePosition = dist - decelDist;
               this.finalPosition = dist;
            }
         }
      }

   }

   @Override
   public float getVelocity() {
      // Uses the time stored by the last getInterpolation call, so it lags until that call runs.
      return this.reversed?-this.velocityAt(this.elapsed):this.velocityAt(this.elapsed);
   }

   public void startMotion(float mTargetX, float mX, float mVelocityX, float motionStartEvent, float mMaxAccelerationX, float mMaxVelocityX) {
      this.target = mTargetX;
      // Both branches pass the non-negative gap as dist, and motionStartEvent as the time budget.
      // The reversed branch also negates the velocity.
      this.reversed = mTargetX > mX;
      if(this.reversed) {
         this.setupProfile(-mVelocityX, mTargetX - mX, mMaxAccelerationX, mMaxVelocityX, motionStartEvent);
      } else {
         this.setupProfile(mVelocityX, mX - mTargetX, mMaxAccelerationX, mMaxVelocityX, motionStartEvent);
      }

   }

   public float velocityAt(float elapsed) {
      float velocity;
      if(elapsed <= this.accelDuration) {
         velocity = this.startVelocity + (this.peakVelocity - this.startVelocity) * elapsed / this.accelDuration;
      } else if(this.phase == 1) {
         velocity = 0.0F;
      } else {
         float elapsed2 = elapsed - this.accelDuration;
         if(elapsed2 < this.coastDuration) {
            velocity = this.peakVelocity + (this.endVelocity - this.peakVelocity) * elapsed2 / this.coastDuration;
         } else if(this.phase == 2) {
            velocity = 0.0F;
         } else {
            elapsed2 -= this.coastDuration;
            if(elapsed2 < this.decelDuration) {
               velocity = this.endVelocity - this.endVelocity * elapsed2 / this.decelDuration;
            } else {
               velocity = 0.0F;
            }
         }
      }

      return velocity;
   }

   @Override
   public float getInterpolation(float v) {
      float val = this.positionAt(v);
      this.elapsed = v;
      return this.reversed?this.target - val:this.target + val;
   }
}
