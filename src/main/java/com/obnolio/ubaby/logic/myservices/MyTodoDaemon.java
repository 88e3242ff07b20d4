package com.obnolio.ubaby.logic.myservices;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyTodoDaemon {
	/**
	 * Between passes the worker sleeps SLEEP_NONE ms for the first MAX_LAZY passes after an add,
	 * then SLEEP_SHORT. For example, 30 passes × 100 ms gives about 3 s of fast polling before it
	 * slows to 200 ms.
	 */
	final int SLEEP_NONE = 100;
	final int SLEEP_SHORT = 200;
	final int SLEEP_LONG = 1000;
	int lazyCount = 0;
	final int MAX_LAZY = 30;
	/**
	 * CopyOnWriteArrayList lets the worker remove items mid-loop, because the loop walks a
	 * snapshot taken when the pass started.
	 */
	CopyOnWriteArrayList<TodoItem> todoItems= new CopyOnWriteArrayList<TodoItem>();
	public interface TodoItem{
		/**
		 * 线程运行条件，
		 * @param todoList 当前执行的所有并行未执行的任务队列
		 * @return
		 */
		public boolean runCondition(List<TodoItem> todoList);
		/**
		 * @param: todoList 当前执行的所有并行未执行的任务队 
		 */
		public void run(List<TodoItem> todoList);
		/**
		 * 线程退出的条件
		 * @return
		 */
	    boolean removeCondition();
	}
	boolean stop = false;
	public MyTodoDaemon(){
		getThread().start();
		getTodoItems();
	}
	public List<TodoItem> getTodoItems(){
		return todoItems;
	}
	Thread  thread;
	public synchronized Thread getThread(){
		if(thread==null){
			thread = new Thread(){
				public void run(){
					while (true) {
						synchronized (todoItems) {
							for(TodoItem item:todoItems){
								if(item!=null){
									if(item.runCondition(todoItems)){
										item.run(todoItems);
										try{
										todoItems.remove(item);
										}catch (Exception e) {
										}
									}else if(item.removeCondition()){
										try{
										todoItems.remove(item);
										}catch (Exception e) {
										}
									}
								}
							}
							
							if(todoItems.size()==0){
								try {
									// wait releases the monitor until add calls notifyAll. An item
									// that is neither runnable nor removable keeps the list
									// non-empty, so the worker keeps polling instead of waiting.
									todoItems.wait();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}else{
								if(lazyCount<MAX_LAZY){
									try {
										Thread.sleep(SLEEP_NONE);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									lazyCount++;
								}else{
									try {
										Thread.sleep(SLEEP_SHORT);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
			};
			//优先级设为最低
			thread.setPriority(Thread.MIN_PRIORITY);
		}
		return thread;
	}
	
	public void add(final TodoItem item){
		// A separate thread per call keeps the caller from blocking on the monitor while a pass
		// runs. As a result, items from separate add calls may land in any order.
		new Thread(){
			public void run(){
				//同步更新相关todoList,保证线程安全
				synchronized (todoItems) {
					getTodoItems().add(item);
					getTodoItems().notifyAll();
					lazyCount = 0;
				}
			}
		}.start();
	}
	
}
