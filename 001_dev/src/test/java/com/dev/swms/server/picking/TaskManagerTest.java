/*
 * Builds pick tasks for one ticket, then assigns, counts, freezes, thaws and takes them back
 * through the task manager, checking each step on the reloaded task or on the counts for the
 * worker's user. The tasks come from pre-allocating and then pick-allocating a ticket of 4 against
 * 2 EA in each of A and B.
 */
package com.dev.swms.server.picking;

import java.util.Arrays;
import java.util.Map;

import com.dev.energy.server.model.EntityFactory;
import com.dev.swms.server.model.base.Worker;
import com.dev.swms.server.model.inventory.Task;
import com.dev.swms.server.service.task.AllocateManager;
import com.dev.swms.server.service.task.TaskManager;

/** Work tasks are handed to a worker, counted by kind for the worker's user, frozen and thawed, taken back. */
public class TaskManagerTest extends PickingTestCase {

	/**
	 * The task and the worker carry only their ids, so assignedTask is expected to resolve both;
	 * the assigned task then holds the worker and an operate time.
	 */
	private void assign(TaskManager taskManager, Long taskId) {
		Task task = EntityFactory.getEntity(Task.class);
		task.setId(taskId);
		Worker byId = EntityFactory.getEntity(Worker.class);
		byId.setId(worker.getId());
		task.setWorker(byId);
		taskManager.assignedTask(task);
	}

	public void testTasks() {
		TaskManager taskManager = bean("taskManager");
		Long userId = worker.getUser().getId();
		stock(a, 2);
		stock(b, 2);
		Long id = ticket(4);
		pickTicketManager.preAllocate(id);
		((AllocateManager) bean("allocateManager")).pickAllocate(Arrays.asList(id));
		Long first = tasks(id).get(0).getId(), second = tasks(id).get(1).getId();
		assertFalse(taskManager.isExistMoveTask(userId));

		assign(taskManager, first);
		Task assigned = load(Task.class, first);
		assertEquals(worker.getId(), assigned.getWorker().getId());
		assertNotNull(assigned.getOperateTime());
		assign(taskManager, second);
		Map<String, Long> counts = taskManager.getTaskByTypeAndWorker(userId);
		// With both tasks assigned, key "6" counts 2, key "1" counts 0, and the map holds six
		// keys.
		assertEquals(Long.valueOf(2), counts.get("6"));
		assertEquals(Long.valueOf(0), counts.get("1"));
		assertEquals(6, counts.size());
		assertTrue(taskManager.isExistMoveTask(userId));

		taskManager.lock(Arrays.asList(second));
		assertEquals("FREEZE", load(Task.class, second).getTaskStatus());
		// A frozen task drops out of the count, which goes from 2 to 1.
		assertEquals(Long.valueOf(1), taskManager.getTaskByTypeAndWorker(userId).get("6"));
		taskManager.unlock(Arrays.asList(second));
		assertEquals("NORMAL", load(Task.class, second).getTaskStatus());

		taskManager.taskBack(first);
		assertNull(load(Task.class, first).getWorker());
		assertNull(load(Task.class, first).getOperateTime());
		// taskBack accepts one id or a list; once both tasks are taken back, the user has no move
		// task.
		taskManager.taskBack(Arrays.asList(second));
		assertFalse(taskManager.isExistMoveTask(userId));
	}
}
