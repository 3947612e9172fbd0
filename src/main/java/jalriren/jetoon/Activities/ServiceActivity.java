package jalriren.jetoon.Activities;

import android.support.v7.app.AppCompatActivity;

import jalriren.jetoon.Services.IAsyncResponseService;

/**
 * A screen that web-service calls report back to; each screen answers doAfterCommitService.
 */
public abstract class ServiceActivity extends AppCompatActivity implements IAsyncResponseService {
}
