/*
 * Singleton enrollment step controller that adds agent steps to the base step set. It passes the
 * injected successor, task and dependency maps, the configuration and device admin managers, the
 * background executor, the message bus and the logger unchanged to the base class. When the
 * enrollment state contains AGENT_ENROLLMENT, it appends downloading, installing and start steps
 * after the base steps.
 */
package net.quaritor.mobicontrol.common.kickoff.services;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import net.quaritor.comm.executor.BackgroundExecutor;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.common.enrollment.EnrollmentStep;
import net.quaritor.mobicontrol.common.enrollment.StepDependency;
import net.quaritor.mobicontrol.common.enrollment.flow.EnrollmentState;
import net.quaritor.mobicontrol.common.enrollment.flow.StepDescriptor;
import net.quaritor.mobicontrol.common.enrollment.flow.StepTask;
import net.quaritor.mobicontrol.configuration.AgentConfigurationManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.jetbrains.annotations.NotNull;

@Singleton
public class AgentEnrollmentController extends BaseEnrollmentController {
	/**
	 * The BackgroundExecutor qualifier picks which ExecutorService binding the step tasks receive.
	 */
	@Inject
    public AgentEnrollmentController(@NotNull final Map<EnrollmentStep, EnrollmentStep> successors, @NotNull final Map<EnrollmentStep, StepTask> tasks,
                                     @NotNull final Map<EnrollmentStep, Set<StepDependency>> dependencies, @NotNull final AgentConfigurationManager configurationManager,
                                     @NotNull final DeviceAdministrationManager deviceAdministrationManager,
                                     @BackgroundExecutor @NotNull final ExecutorService executorService,
                                     @NotNull final MessageBus messageBus, @NotNull final Logger logger) {
		super(successors, tasks, dependencies, configurationManager, deviceAdministrationManager, executorService, messageBus, logger);
	}

	/**
	 * Base steps are added first, so the agent steps come after them; a state without
	 * AGENT_ENROLLMENT gets only the base steps, listed as downloading, installing, then start.
	 */
	@Override
	protected void addSteps(EnrollmentState state) {
		super.addSteps(state);
		if (state.contains(EnrollmentStep.AGENT_ENROLLMENT)) {
			addSteps(
				StepDescriptor.of(EnrollmentStep.AGENT_DOWNLOADING),
				StepDescriptor.of(EnrollmentStep.AGENT_INSTALLING),
				StepDescriptor.of(EnrollmentStep.AGENT_START)
			);
		}
	}
}
