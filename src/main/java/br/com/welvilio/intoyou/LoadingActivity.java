/*
 * Runs the startup tasks named in the launching intent, then hands control on once every one of
 * them reports finished. loadTasks builds each Task from its name and starts it in one of three
 * ways. A FirebaseTask with a query waits for one read, then processes the snapshot on a
 * BackgroundRunner. A FirebaseTask without a query runs at once. An ApiTask runs with a callback.
 * Every completion path ends in proceedIfTasksDone, which waits until all tasks are finished, then
 * starts another round or restores the original intent. onCreate loads the background image and
 * starts the first round.
 */
package br.com.welvilio.intoyou;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.NetworkPolicy;

import java.util.List;

import br.com.welvilio.intoyou.base.DrawerActivity;
import br.com.welvilio.intoyou.model.BackgroundRunner;
import br.com.welvilio.intoyou.model.ImageLoader;
import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.network.FirebaseTask;
import br.com.welvilio.intoyou.network.Task;
import br.com.welvilio.intoyou.network.task.ApiTask;

public class LoadingActivity extends DrawerActivity {
	
	private ViewGroup layoutLoading;
	private ImageView imgForeground;
	private ViewGroup layoutMap, mapFragment;
	
	/**
	 * Shared by every task callback, since proceedIfTasksDone reads it. Each round replaces it.
	 */
	private List<Task> tasks = new SafeList<Task>();
 
    
//Methods -----------------------------------------------------------------------------------------
 
    private void loadTasks(Bundle extras){
 
        //Get all tasks and instantiate
        List<String> taskNames = (List<String>) extras.getSerializable( "extraTasksList" );
        // A new list, so tasks from an earlier round are not counted again in the next completion
        // check.
        tasks = new SafeList<Task>();
        for(String name: taskNames){
            try{
                Task task = Task.create(name, this);
                // An unknown name becomes a reported exception and is skipped, so the list can
                // hold fewer tasks than there were names.
                if(task==null) throw new IllegalArgumentException(name);
                tasks.add(task);
            }catch (Exception e){
                FirebaseCrash.report(e);
            }
        }
 
 
        //Run all tasks
        if(!tasks.isEmpty()){
 
            for (final Task task : tasks){
                try{
 
                    if(task instanceof FirebaseTask){
                        //Task with Firebase Query ----------------------------------------------------
                        final FirebaseTask firebaseTask = (FirebaseTask)task;
 
                        //Get Query
                        com.google.firebase.database.Query query = firebaseTask.query();
 
                        // Without a query the snapshot argument is null and the task still ends in
                        // the shared completion check.
                        if(query==null){
                            //simply execute if no query
                            firebaseTask.execute(null, new Task.Callback() {
 
                                @Override
                                public void onComplete() {
                                	proceedIfTasksDone();
                                }
                            });
                        }else {
                            //execute with query
                            Log.d(activityClassName, "Calling Query: "+firebaseTask.getClass().getName());
                            query.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(final DataSnapshot snapshot) {
 
                                    // The snapshot is handed to a background runner, so the task's
                                    // work is not done inside the listener callback itself.
                                    BackgroundRunner.execute(new BackgroundRunner.Task() {
                                        @Override
                                        public void run() {
                                            firebaseTask.execute(snapshot, new Task.Callback() {
 
                                                @Override
                                                public void onComplete() {
                                                    Log.d(activityClassName, "Result Query: "+firebaseTask.getClass().getName());
                                                    proceedIfTasksDone();
                                                }
                                            });
                                        }
                                    });
 
                                }
 
                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    // A failed query still ends its task, so completion is reached.
                                    firebaseTask.finish(null);
                                    proceedIfTasksDone();
                                }
                            });
                        }
 
                    }else if(task instanceof ApiTask){
                        //ApiTask ---------------------------------------------------------------------
                        ((ApiTask) task).run(new Task.Callback() {
							@Override
							public void onComplete() {
								proceedIfTasksDone();
							}
						});
                    }
 
 
                }catch (Exception e){
                    // An exception while starting one task is reported, and the loop goes on to
                    // start the rest.
                    FirebaseCrash.report(e);
                }
            }//end looping tasks
 
 
        }else {//No tasks to execute, continue
        	// Reached when the extras yielded no usable task, so the activity moves on at once
        	// instead of waiting for callbacks that never come.
        	restoreOriginalIntent(null);
        }
 
    }
 
 
    /**
     * Each task callback calls this. Only the call that sees every task finished goes further. For
     * example, with three tasks and two finished, it returns. The third task's callback then
     * passes the check.
     */
    private void proceedIfTasksDone(){
 
        //Check completion
        boolean allDone = true;
        for (Task task : tasks) {
            if(!task.isFinished()){
                allDone = false;
                break;
            }
        }
        if(!allDone) return;
 
 
        //Proceed to original Activity
        Bundle extras = buildStartupBundle(true);
        // If the next startup bundle names this same activity class, its task list is run here in
        // place. Any other case restores the original intent.
        if(extras!=null && ((Class)extras.get("extraEntreActivityClass")).getName().equals(this.getClass().getName())){
            loadTasks(extras);
        }else{
        	restoreOriginalIntent(null);
        }
    }
    
//--------------------
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		
		layoutLoading = (ViewGroup) findViewById(R.id.layoutLoading);
		imgForeground = (ImageView) findViewById(R.id.imgForeground);
		layoutMap = (ViewGroup) findViewById(R.id.layoutMap);
		mapFragment = (ViewGroup) findViewById(R.id.mapFragment);
		
		// Turns off the transition animation. onPause does the same when leaving.
		overridePendingTransition(0, 0);
		layoutMap.setVisibility(View.VISIBLE);
		
		
		//Load Background
        ImageLoader.getPicasso(this)
        	.load(Uri.parse("https://images.example/imagens/loadingBg.jpg"))
	        .fit()
	        .centerCrop()
	        .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
	        .into(imgForeground);

		// Tasks start only if the activity is not already closing after super.onCreate.
		if(!isFinishing()) {
			loadTasks(getIntent().getExtras());
		}
	}
	
	@Override
	protected void onPause(){
        super.onPause();
        overridePendingTransition(0, 0);
    }

	
}
